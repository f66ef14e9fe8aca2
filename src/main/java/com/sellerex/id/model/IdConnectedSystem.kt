/*
 * Models a connected game system that can be read from either of two JSON shapes, written back to
 * JSON, and sent across Android parcels. The JSON constructor prefers flat fields and falls back
 * to a nested account object. toJSONObject always writes the flat shape, so its output reads back
 * through the same constructor. The parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a connected game system.
 */
data class IdConnectedSystem(
    /**
     * The system.
     */
    val game: String,

    /**
     * System level username.
     */
    val username: String?,

    /**
     * System level progress codes.
     */
    val progress: List<String>?,

    /**
     * System level score.
     */
    val score: Int?,

    /**
     * Season pass status
     */
    val seasonPassActive: Boolean?

) : KParcelable {

    /**
     * Construct [IdConnectedSystem] from a JSON object.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        (jsonObject.opt("system") as? String) ?: IdApp.parse(jsonObject.getString("application")).game,
        (jsonObject.opt("username") as? String) ?: jsonObject.optJSONObject("account")?.opt("name") as? String,
        (jsonObject.optJSONArray("progress") ?: jsonObject.optJSONObject("account")?.optJSONArray("progress"))
            ?.let { progressArray ->
                ArrayList<String>(progressArray.length()).also {
                    for (i in 0 until progressArray.length()) {
                        // Non-string entries become empty strings, so ["a", 5] yields ["a", ""]
                        // and every position is kept.
                        it.add(progressArray.opt(i) as? String ?: "")
                    }
                }
            },
        (jsonObject.opt("score") as? Int) ?: jsonObject.optJSONObject("account")?.opt("score") as? Int,
        jsonObject.opt("seasonPassActive") as? Boolean
    )

    /**
     * Reads fields in writeToParcel's order; the nullable Int and Boolean use readValue, so a
     * written null comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readValue(null) as? Int,
        parcel.readValue(null) as? Boolean
    )

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("system", game)
        // Absent fields are left out, so a null username reads back as null rather than as an
        // empty string.
        if (username != null) put("username", username)
        if (progress != null) {
            val progressArray = JSONArray()
            for (code in progress) progressArray.put(code)
            put("progress", progressArray)
        }
        if (score != null) put("score", score)
        if (seasonPassActive != null) put("seasonPassActive", seasonPassActive)
    }

    /**
     * A null list written with writeStringList makes createStringArrayList return null, so
     * progress stays absent rather than becoming empty.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(game)
        writeString(username)
        writeStringList(progress)
        writeValue(score)
        writeValue(seasonPassActive)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<IdConnectedSystem> = object : Parcelable.Creator<IdConnectedSystem> {
            override fun createFromParcel(source: Parcel): IdConnectedSystem = IdConnectedSystem(source)

            override fun newArray(size: Int): Array<IdConnectedSystem?> = arrayOfNulls(size)
        }

        /**
         * Non-object entries are skipped, but a JSONException from any single entry propagates and
         * no list is returned.
         */
        fun parse(data: JSONArray): List<IdConnectedSystem> {
            val connectedSystems = ArrayList<IdConnectedSystem>()
            for (i in 0 until data.length()) {
                data.optJSONObject(i)
                    ?.let(::IdConnectedSystem)
                    ?.let(connectedSystems::add)
            }
            return connectedSystems
        }
    }
}
