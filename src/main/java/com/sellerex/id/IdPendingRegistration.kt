/*
 * Carries a pending registration's email and marketing consent, and converts it to and from an
 * Android Parcel and a JSONObject.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat

import org.json.JSONObject

data class IdPendingRegistration(
    val email: String?,
    val acceptMarketing: Boolean
) : Parcelable {

    /**
     * Reads email and then acceptMarketing, the order in which writeToParcel writes them, so both
     * sides must change together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ParcelCompat.readBoolean(parcel)
    )

    /**
     * A missing or non-Boolean acceptMarketing becomes false, and a non-String email becomes null.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.opt("email") as? String,
        jsonObject.opt("acceptMarketing") as? Boolean ?: false
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        ParcelCompat.writeBoolean(parcel, acceptMarketing)
    }

    fun toJSONObject(): JSONObject {
        return JSONObject().also {
            // Putting a null email removes the key, so the JSON constructor reads it back as null.
            it.put("email", email)
            it.put("acceptMarketing", acceptMarketing)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IdPendingRegistration> {
        @JvmStatic
        fun initWithEmail(email: String, acceptMarketing: Boolean): IdPendingRegistration {
            return IdPendingRegistration(email, acceptMarketing)
        }

        override fun createFromParcel(parcel: Parcel): IdPendingRegistration {
            return IdPendingRegistration(parcel)
        }

        override fun newArray(size: Int): Array<IdPendingRegistration?> {
            return arrayOfNulls(size)
        }
    }
}
