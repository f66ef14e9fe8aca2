/*
 * Carries a remaining-code count and an optional recovery identifier, converting to and from JSON
 * and a Parcel. The Parcel constructor must read in the order writeToParcel writes: count, type,
 * value. recoveryPhoneNumber returns the value only when the type is PHONE.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONException
import org.json.JSONObject

data class IdAccountProtection (
    val remainingCodes: Int,
    val recoveryIdentifierType: String?,
    val recoveryIdentifierValue: String?
) : KParcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
    )

    constructor(data: JSONObject) : this(
        remainingCodes = data.opt("remainingCodes") as? Int ?: 0,
        recoveryIdentifierType = data.optJSONObject("recoveryIdentifier")?.opt("type") as? String,
        recoveryIdentifierValue = data.optJSONObject("recoveryIdentifier")?.opt("value") as? String,
    )

    val recoveryPhoneNumber: String?
        get() = if (recoveryIdentifierValue != null && recoveryIdentifierType == "PHONE") recoveryIdentifierValue else null

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("remainingCodes", remainingCodes)
            // The nested object is always written, and it is empty when both fields are null,
            // because putOpt skips null values.
            put("recoveryIdentifier", JSONObject().apply {
                putOpt("type", recoveryIdentifierType)
                putOpt("value", recoveryIdentifierValue)
            })
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(remainingCodes)
        dest.writeString(recoveryIdentifierType)
        dest.writeString(recoveryIdentifierValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdAccountProtection> = object : Parcelable.Creator<IdAccountProtection> {
            override fun createFromParcel(source: Parcel): IdAccountProtection = IdAccountProtection(source)
            override fun newArray(size: Int): Array<IdAccountProtection?> = arrayOfNulls(size)
        }
    }
}
