/*
 * Wraps the libphonenumber singleton to parse, validate, format and locate phone numbers, limiting
 * usable regions to those both supported by the library and listed in the remote SMS_REGIONS
 * configuration. Parsing yields a nullable PhoneNumber, and the validation, region and formatting
 * helpers treat null as invalid, unknown or empty. The region list is rebuilt on every access, so
 * remote configuration changes show up on the next call.
 */
package com.sellerex.id.util

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber
import com.sellerex.id.SupercellId
import java.util.Locale

internal object PhoneNumberUtil {
    /**
     * Recomputed on every read. It is empty whenever the remote list is missing or empty, which
     * makes hasSupportedRegionCode false and currentRegion null.
     */
    val regions: List<String>
        get() {
            val smsRegions = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SMS_REGIONS)
            if (smsRegions.isNullOrEmpty()) return emptyList<String>()

            return com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().supportedRegions
                .intersect(smsRegions)
                .toList()
        }

    /**
     * Returns null instead of throwing when the text cannot be parsed for regionCode. The raw
     * input is kept on the result.
     */
    fun parsePhoneNumber(phoneNumber: String, regionCode: String): Phonenumber.PhoneNumber? {
        return try {
            com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().parseAndKeepRawInput(phoneNumber, regionCode)
        } catch (e: NumberParseException) {
            null
        }
    }

    fun isValidNumber(number: Phonenumber.PhoneNumber?): Boolean {
        return if (number != null) com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().isValidNumber(number) else false
    }

    fun hasSupportedRegionCode(number: Phonenumber.PhoneNumber?): Boolean {
        return getRegionCode(number)?.let {
            regions.contains(it)
        } ?: false
    }

    /**
     * True when the national significant number has more than three digits. For example, a
     * five-digit number gives 5 > 3.
     */
    fun shouldSendToBackendWhenNotValid(number: Phonenumber.PhoneNumber): Boolean {
        return com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getNationalSignificantNumber(number).length > 3
    }

    fun getRegionCode(number: Phonenumber.PhoneNumber?): String? {
        return if (number != null) com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForNumber(number) else null
    }

    /**
     * Strips the leading "+countryCode " from the international form, so a US number formatted as
     * "+1 650-253-0000" becomes "650-253-0000". A null number yields an empty string.
     */
    fun formatPhoneNumberWithoutCountryCode(number: Phonenumber.PhoneNumber?): String {
        return if (number != null) com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().format(number, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            .removePrefix("+${number.countryCode} ")
        else ""
    }

    fun formatPhoneNumber(number: String): String {
        return try {
            // Region ZZ means there is no default region, so only input that starts with a plus
            // sign and country code parses. Anything else falls to the catch and is returned
            // unchanged.
            val phoneNumber = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().parse(number, "ZZ")
            // Needs to be surrounded with unicode control characters to be displayed properly
            "\u202A${com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().format(phoneNumber, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)}\u202C"
        } catch (e: NumberParseException) {
            number
        }
    }

    fun formatEAN(number: Phonenumber.PhoneNumber): String {
        return com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().format(number, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.E164)
    }

    /**
     * Matches the SIM country ISO, upper-cased, against regions. An empty ISO falls back to the
     * default locale's country. If there is no TelephonyManager or no SIM country, this returns
     * null without trying the locale.
     */
    fun currentRegion(context: Context?): String? {
        (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simCountryIso?.let { iso ->
            val normalizedRegionCode = iso.toUpperCase(Locale.ENGLISH)
            return if (normalizedRegionCode.isNotEmpty()) {
                regions.firstOrNull {
                    it == normalizedRegionCode
                }
            } else {
                val defaultRegionCode = Locale.getDefault().country
                regions.firstOrNull {
                    it == defaultRegionCode
                }
            }
        }

        return null
    }
}
