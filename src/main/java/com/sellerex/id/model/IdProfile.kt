/*
 * Holds a user profile that can be built from a JSON object, written back to JSON, and passed
 * between Android components as a Parcelable. The JSON constructor reads nested objects such as
 * "name" and "imageURL" through the private lookup helpers at the end, filling defaults for absent
 * optional fields, and toJSONObject writes the same nested shape back. The Parcel constructor and
 * writeToParcel must list fields in identical order, because a Parcel is read sequentially.
 * Derived members pair the system lists into games, pick the image to show, and compare
 * change-allowed dates with the current time.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.ui.onboarding.Onboarding
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

data class IdProfile(
    val account: IdSocialAccount,
    val name: String?,
    val nameChangeAllowed: Date,
    val avatarImage: String?,
    val imageURL: String?,
    val imageId: String?,
    val imageChangeAllowed: Date,
    val underReviewImageURL: String?,
    val underReviewImageId: String?,
    val qrCodeURL: String?,
    val universalLink: String?,
    val forcedOfflineStatus: Boolean,
    val blockIncomingFriendRequests: Boolean,
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<IdConnectedSystem>,
    val supportTier: Int,
    val hasYoungPlayerAccountsConnected: Boolean,
    val email: String?,
    val accountProtection: IdAccountProtection?,
    val conf: JSONObject?
) : KParcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readAccount()!!,
        parcel.readString(),
        Date(parcel.readLong()),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        Date(parcel.readLong()),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        ParcelCompat.readBoolean(parcel),
        ParcelCompat.readBoolean(parcel),
        parcel.createTypedArrayList(IdSystem.CREATOR)!!,
        parcel.createTypedArrayList(IdConnectedSystem.CREATOR)!!,
        parcel.readInt(),
        ParcelCompat.readBoolean(parcel),
        parcel.readString(),
        parcel.readParcelable(IdAccountProtection::class.java.classLoader),
        parcel.readString()?.let { JSONObject(it) }
    )

    /**
     * Required keys such as "universalLink", "forcedOfflineStatus" and both system arrays are read
     * with get calls, which throw JSONException when absent. Optional keys fall back to defaults:
     * a missing "changeAllowed" becomes the parse time, so the matching change is allowed at once,
     * and a missing or non-Int "supportTier" becomes 1.
     */
    constructor(data: JSONObject) : this(
        IdSocialAccount.parse(data),
        data.optJSONObject("name")?.optTyped<String>("name"),
        data.optJSONObject("name")?.optLongOrNull("changeAllowed")?.let { Date(it) } ?: Date(),
        data.optJSONObject("avatarImage")?.optTyped<String>("image"),
        data.optJSONObject("imageURL")?.optTyped<String>("URL"),
        data.optJSONObject("imageURL")?.optTyped<String>("imageId"),
        data.optJSONObject("imageURL")?.optLongOrNull("changeAllowed")?.let { Date(it) } ?: Date(),
        data.optJSONObject("underReviewImageURL")?.optTyped<String>("URL"),
        data.optJSONObject("underReviewImageURL")?.optTyped<String>("imageId"),
        data.optTyped<String>("qrCodeURL"),
        data.getString("universalLink"),
        data.getBoolean("forcedOfflineStatus"),
        data.optTyped<Boolean>("blockIncomingFriendRequests") ?: false,
        IdSystem.parse(data.getJSONArray("availableSystems")),
        IdConnectedSystem.parse(data.getJSONArray("connectedSystems")),
        data.optTyped<Int>("supportTier") ?: 1,
        data.optTyped<Boolean>("hasYoungPlayerAccountsConnected") ?: false,
        data.optJSONObject("identifier")?.optTyped<String>("value"),
        data.optJSONObject("accountProtection")?.let { IdAccountProtection(it) },
        data.optJSONObject("conf")
    )

    /**
     * Keyed by the connected system's game, so if two connected systems share a game, associateBy
     * keeps the last one.
     */
    private val nameToConnectedSystems: Map<String, IdConnectedSystem> =
        connectedSystems.associateBy { it.game }

    /**
     * One IdGame per available system, in the same order; the connected part is null when no
     * connected system's game equals that system's name.
     */
    val games: List<IdGame> =
        availableSystems.map { system -> IdGame(system.name, system, nameToConnectedSystems[system.name]) }

    /**
     * Allowed once the current time reaches nameChangeAllowed; an exactly equal time gives
     * compareTo 0, which counts as allowed.
     */
    val allowNicknameChange: Boolean
        get() = Date().compareTo(nameChangeAllowed) >= 0

    val allowImageChange: Boolean
        get() = Date().compareTo(imageChangeAllowed) >= 0

    /**
     * Picks the first match in a fixed priority: under-review image, then approved image, then
     * avatar, else Empty. The first two need both URL and id to be non-null, so an imageURL with a
     * null imageId falls through to the avatar.
     */
    val image: MyProfileImage
        get() {
            return if (underReviewImageId != null && underReviewImageURL != null) {
                MyProfileImage.UnderReviewImage(underReviewImageURL, underReviewImageId)
            } else if (imageURL != null && imageId != null) {
                MyProfileImage.Image(imageURL, imageId)
            } else if (avatarImage != null) {
                MyProfileImage.Avatar(avatarImage)
            } else {
                MyProfileImage.Empty
            }
        }

    val needsOnboarding: Boolean
        get() = Onboarding.needsOnboarding(account, name, avatarImage, imageURL, underReviewImageURL)

    /**
     * Each nested object is written only when its main value is non-null, so a profile without a
     * name has no "name" object and reparsing resets nameChangeAllowed to the parse time. putOpt
     * skips null values, leaving those keys absent.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            account.scid?.let { put("scid", it) }
            account.appAccount?.let {
                put("app", it.app.app)
                put("appAccount", it.account)
            }
            name?.let {
                put("name", JSONObject().apply {
                    put("name", it)
                    put("changeAllowed", nameChangeAllowed.time)
                })
            }
            avatarImage?.let {
                put("avatarImage", JSONObject().apply {
                    put("image", it)
                })
            }
            imageURL?.let {
                put("imageURL", JSONObject().apply {
                    put("URL", it)
                    // In org.json, put with a null value removes the key, so a null imageId leaves
                    // "imageId" out and reparsing reads it back as null.
                    put("imageId", imageId)
                    put("changeAllowed", imageChangeAllowed.time)
                })
            }
            underReviewImageURL?.let {
                put("underReviewImageURL", JSONObject().apply {
                    put("URL", it)
                    put("imageId", underReviewImageId)
                })
            }
            putOpt("qrCodeURL", qrCodeURL)
            putOpt("universalLink", universalLink)
            put("forcedOfflineStatus", forcedOfflineStatus)
            put("blockIncomingFriendRequests", blockIncomingFriendRequests)
            put("availableSystems", JSONArray().also { arr ->
                availableSystems.forEach { arr.put(it.toJSONObject()) }
            })
            put("connectedSystems", JSONArray().also { arr ->
                connectedSystems.forEach { arr.put(it.toJSONObject()) }
            })
            put("supportTier", supportTier)
            put("hasYoungPlayerAccountsConnected", hasYoungPlayerAccountsConnected)
            // The email goes under "identifier"."value", which is the path the JSON constructor
            // reads it from.
            val identifier = email?.let {
                JSONObject().apply { put("value", it) }
            }
            putOpt("identifier", identifier)
            putOpt("accountProtection", accountProtection?.toJSONObject())
            putOpt("conf", conf)
        }
    }

    /**
     * The order here must match the Parcel constructor exactly; adding or moving a field on one
     * side only shifts every later read. Dates travel as epoch milliseconds, and conf travels as
     * its JSON text, which the reading side parses back into a JSONObject.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeAccount(account)
        dest.writeString(name)
        dest.writeLong(nameChangeAllowed.time)
        dest.writeString(avatarImage)
        dest.writeString(imageURL)
        dest.writeString(imageId)
        dest.writeLong(imageChangeAllowed.time)
        dest.writeString(underReviewImageURL)
        dest.writeString(underReviewImageId)
        dest.writeString(qrCodeURL)
        dest.writeString(universalLink)
        ParcelCompat.writeBoolean(dest, forcedOfflineStatus)
        ParcelCompat.writeBoolean(dest, blockIncomingFriendRequests)
        dest.writeTypedList(availableSystems)
        dest.writeTypedList(connectedSystems)
        dest.writeInt(supportTier)
        ParcelCompat.writeBoolean(dest, hasYoungPlayerAccountsConnected)
        dest.writeString(email)
        dest.writeParcelable(accountProtection, flags)
        dest.writeString(conf?.toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdProfile> = object : Parcelable.Creator<IdProfile> {
            override fun createFromParcel(source: Parcel): IdProfile = IdProfile(source)

            override fun newArray(size: Int): Array<IdProfile?> = arrayOfNulls(size)
        }
    }
}

// Returns the value for the key, treating JSONObject.NULL as missing
private fun JSONObject.optOrNull(name: String): Any? =
    opt(name)?.takeUnless { it == JSONObject.NULL }

/**
 * The reified cast returns null instead of throwing when the stored value has another type, so
 * "supportTier": "2" gives null and the JSON constructor falls back to 1.
 */
private inline fun <reified T> JSONObject.optTyped(name: String): T? =
    optOrNull(name) as? T

// Accepts only Int and Long values
private fun JSONObject.optLongOrNull(name: String): Long? =
    when (val value = optOrNull(name)) {
        is Int -> value.toLong()
        is Long -> value
        else -> null
    }
