package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray
import org.json.JSONObject

/**
 * Data class representing details required for enabling account protection.
 *
 * This class contains email and phone information, along with optional authentication
 * tokens and recovery codes for the account protection enablement process.
 */
data class IdEnableAccountProtectionDetails(
    /** The email address associated with the account */
    val email: String,

    /** State information for the email verification process */
    val emailState: String? = null,

    /** Authentication token for the email verification */
    val emailAuthenticationToken: String? = null,

    /** List of recovery codes for account recovery */
    val recoveryCodes: List<String>? = null,

    /** Authentication token for recovery codes */
    val recoveryCodesToken: String? = null,

    /** The phone number associated with the account */
    val phone: String? = null,

    /** State information for the phone verification process */
    val phoneState: String? = null,

    /** Authentication token for the phone verification */
    val phoneAuthenticationToken: String? = null
): Parcelable {

    /**
     * Eight fields are read in exactly the order writeToParcel writes them. Only a null email
     * throws. createStringArrayList gives back null when a null list was written.
     */
    constructor(parcel: Parcel) : this(
        email = parcel.readString() ?: throw IllegalStateException("Email cannot be null"),
        emailState = parcel.readString(),
        emailAuthenticationToken = parcel.readString(),
        recoveryCodes = parcel.createStringArrayList(),
        recoveryCodesToken = parcel.readString(),
        phone = parcel.readString(),
        phoneState = parcel.readString(),
        phoneAuthenticationToken = parcel.readString()
    )

    /**
     * Only email is required here through getString. The other optional fields become null when
     * absent or not a string.
     */
    constructor(jsonObject: JSONObject): this(
        jsonObject.getString("email"),
        jsonObject.opt("emailState") as? String,
        jsonObject.opt("emailAuthenticationToken") as? String,
        jsonObject.optJSONArray("recoveryCodes")?.let { (0 until it.length()).mapNotNull { i -> it.opt(i) as? String } },
        jsonObject.opt("recoveryCodesToken") as? String,
        jsonObject.opt("phone") as? String,
        jsonObject.opt("phoneState") as? String,
        jsonObject.opt("phoneAuthenticationToken") as? String,
    )

    override fun describeContents() = 0

    /**
     * Adding, removing or reordering a write here needs the same change in the Parcel constructor,
     * or every later field is read into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(email)
        writeString(emailState)
        writeString(emailAuthenticationToken)
        // writeStringList records a null list distinctly from an empty one, so null survives the
        // round trip.
        writeStringList(recoveryCodes)
        writeString(recoveryCodesToken)
        writeString(phone)
        writeString(phoneState)
        writeString(phoneAuthenticationToken)
    }

    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        // Null values are left out by put, so the JSON constructor reads them back as null.
        jsonObject.put("email", email)
        jsonObject.put("emailState", emailState)
        jsonObject.put("emailAuthenticationToken", emailAuthenticationToken)
        // A null list is omitted rather than written as an empty array.
        jsonObject.put("recoveryCodes", recoveryCodes?.let { JSONArray(it) })
        jsonObject.put("recoveryCodesToken", recoveryCodesToken)
        jsonObject.put("phone", phone)
        jsonObject.put("phoneState", phoneState)
        jsonObject.put("phoneAuthenticationToken", phoneAuthenticationToken)
        return jsonObject
    }

    companion object CREATOR : Parcelable.Creator<IdEnableAccountProtectionDetails> {
        override fun createFromParcel(parcel: Parcel): IdEnableAccountProtectionDetails {
            return IdEnableAccountProtectionDetails(parcel)
        }

        override fun newArray(size: Int): Array<IdEnableAccountProtectionDetails?> {
            return arrayOfNulls(size)
        }
    }
}
