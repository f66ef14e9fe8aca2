/*
 * Holds a season as a start and an end Date. It converts to and from JSON as the millisecond
 * fields startTime and endTime, and it parcels as two longs. The Parcel constructor must read
 * start before end, the same order writeToParcel writes them.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

data class IdSeason(val start: Date, val end: Date) : KParcelable {

    /**
     * getLong throws JSONException when either key is missing or not numeric.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
            start = Date(jsonObject.getLong("startTime")),
            end = Date(jsonObject.getLong("endTime")))

    @Throws(JSONException::class)
    fun toJSONObject() = JSONObject().apply {
        put("startTime", start.time)
        put("endTime", end.time)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdSeason> {

            override fun createFromParcel(source: Parcel): IdSeason = IdSeason(source)

            override fun newArray(size: Int): Array<IdSeason?> = arrayOfNulls(size)

        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(start.time)
        dest.writeLong(end.time)
    }

    constructor(parcel: Parcel) : this(
            start = Date(parcel.readLong()),
            end = Date(parcel.readLong()))

}
