package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import org.json.JSONObject

/**
 * Details about the account's email change.
 */
@Keep
data class IdChangeEmailDetails(
    /**
     * Currently set up email address.
     */
    val currentEmail: String,
    /**
     * State of the current email.
     */
    val currentEmailState: String,
    /**
     * Authentication token of the current email.
     */
    val currentEmailAuthenticationToken: String? = null,
    /**
     * Future email address.
     */
    val futureEmail: String? = null,
    /**
     * State of the future email.
     */
    val futureEmailState: String? = null,
    /**
     * Authentication token of the future email.
     */
    val futureEmailAuthenticationToken: String? = null
) : Parcelable {

    /**
     * Creates [IdChangeEmailDetails] object instance from [Parcel].
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: throw IllegalStateException("Current email cannot be null"),
        parcel.readString() ?: throw IllegalStateException("Current email state cannot be null"),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * getString throws JSONException when "currentEmail" or "currentEmailState" is missing; the
     * other fields become null if absent or not strings.
     */
    internal constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("currentEmail"), jsonObject.getString("currentEmailState"),
        jsonObject.opt("currentEmailAuthenticationToken") as? String,
        jsonObject.opt("futureEmail") as? String,
        jsonObject.opt("futureEmailState") as? String,
        jsonObject.opt("futureEmailAuthenticationToken") as? String
    )

    @WorkerThread
    internal fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("currentEmail", currentEmail)
            put("currentEmailState", currentEmailState)
            // With org.json, putting a null value removes the key, so null fields are absent from
            // the output and read back as null.
            put("currentEmailAuthenticationToken", currentEmailAuthenticationToken)
            put("futureEmail", futureEmail)
            put("futureEmailState", futureEmailState)
            put("futureEmailAuthenticationToken", futureEmailAuthenticationToken)
        }
    }

    /**
     * Write order must match the Parcel constructor, which reads the first two strings as required
     * and throws IllegalStateException on null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(currentEmail)
            writeString(currentEmailState)
            writeString(currentEmailAuthenticationToken)
            writeString(futureEmail)
            writeString(futureEmailState)
            writeString(futureEmailAuthenticationToken)
        }
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Factory class implementing [Parcelable.Creator]. It is mandatory for the objects used with the [Parcelable].
     */
    @Suppress("unused")
    companion object CREATOR : Parcelable.Creator<IdChangeEmailDetails> {
        /**
         * Creates instance of [IdChangeEmailDetails] based on [Parcel] data.
         */
        override fun createFromParcel(parcel: Parcel): IdChangeEmailDetails {
            // The companion is named CREATOR, so it is exposed as the static CREATOR field
            // Parcelable needs.
            return IdChangeEmailDetails(parcel)
        }

        /**
         * Create an array of [IdChangeEmailDetails] objects.
         */
        override fun newArray(size: Int): Array<IdChangeEmailDetails?> {
            return arrayOfNulls(size)
        }
    }
}
