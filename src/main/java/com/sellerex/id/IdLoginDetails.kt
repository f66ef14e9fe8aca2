/*
 * Carries a login attempt's email, remember choice and whether a login request was already sent,
 * and converts it to and from an Android Parcel and a JSONObject.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat

import org.json.JSONObject

data class IdLoginDetails(
    val email: String?,
    val remember: Boolean,
    val loginRequestSent: Boolean
) : Parcelable {

    /**
     * Reads the three fields in the exact order writeToParcel writes them; changing one side
     * without the other misaligns every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ParcelCompat.readBoolean(parcel),
        ParcelCompat.readBoolean(parcel)
    )

    /**
     * Missing or non-Boolean values fall back to false, and a non-String email falls back to null.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.opt("email") as? String,
        jsonObject.opt("remember") as? Boolean ?: false,
        jsonObject.opt("loginRequestSent") as? Boolean ?: false
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        ParcelCompat.writeBoolean(parcel, remember)
        ParcelCompat.writeBoolean(parcel, loginRequestSent)
    }

    fun toJSONObject(): JSONObject {
        return JSONObject().also {
            it.put("email", email)
            it.put("remember", remember)
            it.put("loginRequestSent", loginRequestSent)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IdLoginDetails> {
        /**
         * Builds details for a login whose request has just been sent.
         */
        @JvmStatic
        fun newPendingLoginWithEmail(email: String, remember: Boolean): IdLoginDetails {
            return IdLoginDetails(email, remember, true)
        }

        override fun createFromParcel(parcel: Parcel): IdLoginDetails {
            return IdLoginDetails(parcel)
        }

        override fun newArray(size: Int): Array<IdLoginDetails?> {
            return arrayOfNulls(size)
        }
    }
}
