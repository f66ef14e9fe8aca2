/*
 * Describes one game system entry that can be built from JSON or from a Parcel and written back to
 * either form. The JSON constructor, toJSONObject and parse share the same key names, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONObject

data class IdSystem(
    val name: String,
    val isNew: Boolean,
    val appStoreLink: String?,
    val deepLink: String?,
    val seasonPassDeepLink: String?,
    val season: IdSeason?
) : KParcelable {

    /**
     * Looks up a default English string keyed by "game_name_" plus name and falls back to the raw
     * name when the lookup returns null.
     */
    val analyticsName: String
        get() = SupercellId.sharedServices.localAssets.instantDefaultEnglishString("game_name_$name") ?: name

    /**
     * Unlike analyticsName, a missing localized string becomes an empty string rather than the raw
     * name.
     */
    val comparableName: String
        get() = SupercellId.sharedServices.localAssets.instantString("game_name_$name").orEmpty()

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null name makes the !!
     * throw.
     */
    constructor(parcel: Parcel) : this(
        name = parcel.readString()!!,
        isNew = ParcelCompat.readBoolean(parcel),
        appStoreLink = parcel.readString(),
        deepLink = parcel.readString(),
        seasonPassDeepLink = parcel.readString(),
        season = parcel.readParcelable<IdSeason>(IdSeason::class.java.classLoader)
    )

    /**
     * Only "system" is required, and getString throws if it is absent; a missing or non-Boolean
     * "new" becomes false, and the as? casts turn mistyped links into null instead of throwing.
     */
    constructor(data: JSONObject) : this(
        name = data.getString("system"),
        isNew = data.opt("new") as? Boolean ?: false,
        appStoreLink = (data.optJSONObject("appStoreLinks")?.opt("android") as? String),
        deepLink = data.opt("deeplink") as? String,
        seasonPassDeepLink = data.opt("seasonPassDeeplink") as? String,
        season = data.optJSONObject("season")?.let { season -> IdSeason(season) }
    )

    fun toJSONObject(): JSONObject {
        val system = JSONObject()
        system.put("system", this.name)
        system.put("new", this.isNew)
        // The Android link is nested under "appStoreLinks" so that the JSON constructor can read
        // it back the same way.
        if (appStoreLink != null) {
            val appStoreLinks = JSONObject()
            appStoreLinks.put("android", appStoreLink)
            system.put("appStoreLinks", appStoreLinks)
        }
        // putOpt skips null values, so absent links and an absent season leave their keys out, and
        // the JSON constructor reads those back as null.
        system.putOpt("deeplink", this.deepLink)
        system.putOpt("seasonPassDeeplink", this.seasonPassDeepLink)
        system.putOpt("season", season?.toJSONObject())
        return system
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        ParcelCompat.writeBoolean(dest, isNew)
        dest.writeString(appStoreLink)
        dest.writeString(deepLink)
        dest.writeString(seasonPassDeepLink)
        dest.writeParcelable(season, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdSystem> = object : Parcelable.Creator<IdSystem> {
            override fun createFromParcel(source: Parcel): IdSystem = IdSystem(source)

            override fun newArray(size: Int): Array<IdSystem?> = arrayOfNulls(size)
        }

        /**
         * Entries that are not JSON objects are skipped, so [{"system":"a"}, 5] gives a one-item
         * list; an object without "system" still throws.
         */
        fun parse(data: JSONArray): List<IdSystem> {
            val systems = mutableListOf<IdSystem>()
            for (i in 0 until data.length()) {
                val idSystemJson = data.optJSONObject(i)
                val idSystem = if (idSystemJson != null) IdSystem(idSystemJson) else null
                if (idSystem != null) {
                    systems.add(idSystem)
                }
            }
            return systems
        }
    }
}
