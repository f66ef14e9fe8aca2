/*
 * Turns failures (server exceptions, API error codes and in-game error keys) into a set of
 * localisation keys for a title, body text and button, plus an optional placeholder replacement
 * and the raw code, and carries that set across Android parcels. parse and fromIngameKey fall back
 * to the "generic" keys whenever local assets hold no heading string for the code, while server
 * exceptions always get the fixed server keys with their response code. writeToParcel and the
 * private Parcel constructor must keep the same field order.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ApiServerException

data class NormalizedError(
        val titleKey: String,
        val textKey: String,
        val buttonKey: String,
        val textReplacement: Pair<String, String>?,
        val ingameKey: String
) : KParcelable {
    companion object {
        /**
         * Matches only whole keys such as "server_503" and captures the digits, so fromIngameKey
         * can rebuild the same error that from produces for an ApiServerException.
         */
        private val serverErrorIngameRegex = "^server_([0-9]+)$".toRegex()
        @JvmField val CREATOR = object : Parcelable.Creator<NormalizedError> {
            override fun createFromParcel(source: Parcel) = NormalizedError(source)
            override fun newArray(size: Int) = arrayOfNulls<NormalizedError>(size)
        }

        // Both strings are always read so the parcel position stays in sync with writeToParcel.
        private fun Parcel.readTextReplacement(): Pair<String, String>? {
            val key = readString()
            val value = readString()
            // If either half is null, the whole replacement is dropped.
            return if (key != null && value != null) Pair(key, value) else null
        }

        fun parse(error: String): NormalizedError {
            // Blank input such as "" or "  " is treated as "generic", so neither analytics nor the
            // key lookup ever see an empty code.
            val errorCode = error.ifBlank { "generic" }
            // The event records the original code even when the keys below fall back to generic.
            SupercellId.sharedServices.analytics.trackEvent("Error", errorCode)
            // Only the heading key is checked, but the result picks all three keys: an unknown
            // code "x" gives "api_error_generic_heading/_description/_btn", while ingameKey stays
            // "x".
            val key =
                    if (SupercellId.sharedServices.localAssets.instantString("api_error_${errorCode}_heading") != null) errorCode
                    else "generic"

            return NormalizedError(
                "api_error_${key}_heading",
                "api_error_${key}_description",
                "api_error_${key}_btn",
                null,
                errorCode
            )
        }

        /**
         * A server exception with responseCode 500 gives the server keys, the replacement
         * "error_code" to "500", and ingameKey "server_500"; any other non-ApiError exception
         * becomes the generic error.
         */
        fun from(exception: Exception) = when (exception) {
            is ApiServerException -> NormalizedError(
                "api_error_server_heading",
                "api_error_server_description",
                "api_error_server_btn",
                "error_code" to exception.responseCode.toString(),
                "server_${exception.responseCode}"
            )
            is ApiError -> parse(exception.error)
            else -> parse("generic")
        }

        /**
         * This is the inverse of from for server errors: "server_404" gives the server keys with
         * error_code "404". Other keys use parse's fallback, but without the blank check or the
         * analytics event.
         */
        fun fromIngameKey(ingameKey: String) = serverErrorIngameRegex.matchEntire(ingameKey)?.let { match ->
            NormalizedError(
                "api_error_server_heading",
                "api_error_server_description",
                "api_error_server_btn",
                "error_code" to match.groupValues[1],
                ingameKey
            )
        } ?: run {
            val key = if (SupercellId.sharedServices.localAssets.instantString("api_error_${ingameKey}_heading") != null) ingameKey
            else "generic"

            NormalizedError(
                "api_error_${key}_heading",
                "api_error_${key}_description",
                "api_error_${key}_btn",
                null,
                ingameKey
            )
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them; the !! assumes the four key strings
     * were written non-null.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readTextReplacement(),
            parcel.readString()!!
    )

    /**
     * The replacement is always written as two strings (null when absent), so the reader can
     * consume a fixed number of values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(titleKey)
        dest.writeString(textKey)
        dest.writeString(buttonKey)
        dest.writeString(textReplacement?.first)
        dest.writeString(textReplacement?.second)
        dest.writeString(ingameKey)
    }
}
