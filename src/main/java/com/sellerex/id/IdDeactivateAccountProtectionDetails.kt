package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * Data class representing details required for deactivating account protection.
 *
 * This class contains email information and optional authentication token for
 * the account protection deactivation process.
 */
data class IdDeactivateAccountProtectionDetails(
    /** The email address associated with the account */
    val email: String,

    /** State information for the email verification process */
    val emailState: String? = null,

    /** Authentication token for the email verification */
    val emailAuthenticationToken: String? = null
): Parcelable {

    /**
     * Fields are read in the order writeToParcel writes them. A null email throws
     * IllegalStateException instead of building an object.
     */
    constructor(parcel: Parcel) : this(
        email = parcel.readString() ?: throw IllegalStateException("Email cannot be null"),
        emailState = parcel.readString(),
        emailAuthenticationToken = parcel.readString(),
    )

    /**
     * getString throws JSONException when email is missing. The emailState and token become null
     * when absent or not a string.
     */
    constructor(jsonObject: JSONObject): this(
        jsonObject.getString("email"),
        jsonObject.opt("emailState") as? String,
        jsonObject.opt("emailAuthenticationToken") as? String
    )

    override fun describeContents() = 0

    /**
     * The write order must match the Parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(email)
        writeString(emailState)
        writeString(emailAuthenticationToken)
    }

    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        // Passing null to put leaves the key out, so null fields are omitted from the output.
        jsonObject.put("email", email)
        jsonObject.put("emailState", emailState)
        jsonObject.put("emailAuthenticationToken", emailAuthenticationToken)
        return jsonObject
    }

    /**
     * Android finds the creator through a static field named CREATOR, which naming the companion
     * object CREATOR provides.
     */
    companion object CREATOR : Parcelable.Creator<IdDeactivateAccountProtectionDetails> {
        override fun createFromParcel(parcel: Parcel): IdDeactivateAccountProtectionDetails {
            return IdDeactivateAccountProtectionDetails(parcel)
        }

        override fun newArray(size: Int): Array<IdDeactivateAccountProtectionDetails?> {
            return arrayOfNulls(size)
        }
    }
}
