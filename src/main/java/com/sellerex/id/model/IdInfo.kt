/*
 * Carries a list of available systems and a list of connected system names. It reads them from
 * JSON, writes them back to JSON in the same shape, and moves them through an Android Parcel. The
 * JSON constructor hands each array to a companion parser, which turns a missing array into an
 * empty list and skips entries that are not objects. Connected systems travel as objects whose
 * "system" field holds the name, both when read and when written. The Parcel constructor must read
 * the two lists in the same order that writeToParcel writes them.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONObject

data class IdInfo(
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<String>
) : KParcelable {

    constructor(data: JSONObject) : this(
        parseAvailableSystems(data.optJSONArray("availableSystems")),
        parseConnectedSystems(data.optJSONArray("connectedSystems"))
    )

    fun toJSONObject(): JSONObject {
        val jobj = JSONObject()

        val availableSystemsArray = JSONArray()
        for (availableSystem in availableSystems) {
            availableSystemsArray.put(availableSystem.toJSONObject())
        }
        jobj.put("availableSystems", availableSystemsArray)

        // Each name is wrapped in its own object, mirroring what parseConnectedSystems expects, so
        // the output can be fed back into the JSON constructor.
        val connectedSystemsArray = JSONArray()
        for (connectedSystem in connectedSystems) {
            val systemObject = JSONObject().apply {
                put("system", connectedSystem)
            }
            connectedSystemsArray.put(systemObject)
        }
        jobj.put("connectedSystems", connectedSystemsArray)

        return jobj
    }

    companion object {
        private fun parseAvailableSystems(systems: JSONArray?): List<IdSystem> {
            if (systems == null) return emptyList()

            return (0 until systems.length()).mapNotNull { index ->
                systems.optJSONObject(index)?.let { IdSystem(it) }
            }
        }

        private fun parseConnectedSystems(systems: JSONArray?): List<String> {
            if (systems == null) return emptyList()

            // An entry whose "system" field is absent or not a string is dropped, so
            // [{"system":"a"},{"system":3},"b"] yields ["a"].
            return (0 until systems.length()).mapNotNull { index ->
                systems.optJSONObject(index)?.opt("system") as? String
            }
        }

        /**
         * CREATOR is exposed as a static field, which is where the Android Parcelable machinery
         * looks for it to rebuild instances through the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<IdInfo> = object : Parcelable.Creator<IdInfo> {
            override fun createFromParcel(source: Parcel): IdInfo = IdInfo(source)

            override fun newArray(size: Int): Array<IdInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * The !! turns a null list read from the Parcel into a NullPointerException rather than an
     * empty list.
     */
    constructor(parcel: Parcel) : this(
        availableSystems = parcel.createTypedArrayList(IdSystem.CREATOR)!!,
        connectedSystems = parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(availableSystems)
        parcel.writeStringList(connectedSystems)
    }
}
