/*
 * Models a relationship status as a sealed hierarchy: a stateless stranger case and three
 * acquaintance cases that carry a timestamp. Values come from JSON through parseJson or from a
 * Parcel through CREATOR. writeToParcel writes the layout CREATOR reads back: first the Status
 * name, then a millisecond long, and the long is written only for acquaintance cases.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

sealed class IdRelationshipStatus : KParcelable {

    object Strangers : IdRelationshipStatus()

    sealed class Acquaintance(val timestamp: Date) : IdRelationshipStatus() {

        class RequestSent(timestamp: Date) : Acquaintance(timestamp)

        class RequestReceived(timestamp: Date) : Acquaintance(timestamp)

        class Friends(timestamp: Date) : Acquaintance(timestamp)

    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<IdRelationshipStatus> {

            // The status name is upper-cased with a fixed locale. A null string falls to the else
            // branch and throws ParcelFormatException. An unknown name makes Status.valueOf throw
            // IllegalArgumentException instead.
            override fun createFromParcel(parcel: Parcel): IdRelationshipStatus = when(parcel.readString()?.toUpperCase(Locale.ENGLISH)?.let {Status.valueOf(it)}) {
                Status.STRANGER -> Strangers
                Status.REQUEST_SENT -> Acquaintance.RequestSent(Date(parcel.readLong()))
                Status.REQUEST_RECEIVED -> Acquaintance.RequestReceived(Date(parcel.readLong()))
                Status.FRIEND -> Acquaintance.Friends(Date(parcel.readLong()))
                else -> throw ParcelFormatException("Invalid parcel")
            }


            override fun newArray(size: Int): Array<IdRelationshipStatus?> = arrayOfNulls(size)

        }

        // The timestamp is read by hand because json.optLong returns 0 instead of null when it is missing
        fun parseJson(jsonObject: JSONObject): IdRelationshipStatus {
            // Only integral values are accepted, so {"timestamp": 1500} yields Date(1500). A
            // missing key, JSON null, a decimal or a string all yield null.
            val timestamp = jsonObject.opt("timestamp").let {
                when(it) {
                    null, JSONObject.NULL -> null
                    is Int -> it.toLong()
                    is Long -> it
                    else -> null
                }
            }?.let { Date(it) }

            // Status is matched case-insensitively, so "friend" maps to FRIEND. A missing
            // timestamp is allowed only for STRANGER; every other status throws JSONException.
            return when (Status.valueOf(jsonObject.getString("status").toUpperCase(Locale.ENGLISH))) {
                Status.STRANGER -> Strangers
                Status.REQUEST_SENT -> Acquaintance.RequestSent(timestamp ?: throw JSONException("Invalid JSON"))
                Status.REQUEST_RECEIVED -> Acquaintance.RequestReceived(timestamp ?: throw JSONException("Invalid JSON"))
                Status.FRIEND -> Acquaintance.Friends(timestamp ?: throw JSONException("Invalid JSON"))
            }
        }

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Picks the Status entry whose klass equals this runtime class. first throws
        // NoSuchElementException if no entry matches.
        val status = Status.values().first { it.klass == this.javaClass }
        dest.writeString(status.name)
        // Strangers writes no long, so createFromParcel must not read one for it.
        when(this) {
            is Acquaintance -> dest.writeLong(timestamp.time)
            else -> {}
        }
    }

}
