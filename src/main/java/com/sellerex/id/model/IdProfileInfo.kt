/*
 * Turns a profile JSON object into an immutable IdProfileInfo value. Name, avatar, image and
 * under-review image are nested objects: each is fetched with optJSONObject, then a value is read
 * from it by an inner key, so a missing parent gives null strings and a current-time Date.
 * Companion helpers turn JSON null into Kotlin null and supply defaults. Only forcedOfflineStatus
 * is read with getBoolean, which throws JSONException when that key is missing or not a boolean.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import com.sellerex.id.ui.onboarding.Onboarding
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * The outer and inner keys are the same, so the expected shape is {"name":{"name":"..."}}.
 */
internal const val JSON_IDPROFILEINFO_NAME = "name"
internal const val JSON_IDPROFILEINFO_NAME_VALUE = "name"

internal const val JSON_IDPROFILEINFO_AVATAR_IMAGE = "avatarImage"
internal const val JSON_IDPROFILEINFO_AVATAR_IMAGE_NAME = "image"

internal const val JSON_IDPROFILEINFO_IMAGE_URL = "imageURL"
internal const val JSON_IDPROFILEINFO_IMAGE_URL_URL = "URL"
internal const val JSON_IDPROFILEINFO_IMAGE_URL_IMG_ID = "imageId"
/**
 * optChangeAllowed reads this key from whichever object it is given, so the name object's
 * timestamp sits under "changeAllowed" too.
 */
internal const val JSON_IDPROFILEINFO_IMAGE_URL_CHANGE_ALLOWED = "changeAllowed"

internal const val JSON_IDPROFILEINFO_UNDER_REVIEW_IMAGE_URL =  "underReviewImageURL"
/**
 * The under-review object uses the same inner keys as the imageURL object but has no changeAllowed
 * field.
 */
internal const val JSON_IDPROFILEINFO_UNDER_REVIEW_IMAGE_URL_URL = "URL"
internal const val JSON_IDPROFILEINFO_UNDER_REVIEW_IMAGE_URL_IMG_ID = "imageId"

internal const val JSON_IDPROFILEINFO_QR_CODE_URL =  "qrCodeURL"
internal const val JSON_IDPROFILEINFO_UNIVERSAL_LINK =  "universalLink"

internal const val JSON_IDPROFILEINFO_FORCED_OFFLINE_STATUS = "forcedOfflineStatus"

internal const val JSON_IDPROFILEINFO_BLOCK_INCOMING_FRIEND_REQUESTS = "blockIncomingFriendRequests"
internal const val JSON_IDPROFILEINFO_FRIENDS = "friends"
internal const val JSON_IDPROFILEINFO_INCOMING_FRIEND_REQUESTS_COUNT = "incomingFriendRequestsCount"
internal const val JSON_IDPROFILEINFO_ITEMS = "items"

internal const val JSON_IDPROFILEINFO_SUPPORT_TIER = "supportTier"

/**
 * As a data class, equality and copy() cover only these constructor fields, so needsOnboarding is
 * left out of equals.
 */
data class IdProfileInfo(
    val account: IdSocialAccount,

    val name: String?,
    val nameChangeAllowed:Date,

    val avatarImage:String?,

    val imageURL:String?,
    val imageId:String?,
    val imageChangeAllowed:Date,

    val underReviewImageURL:String?,
    val underReviewImageId:String?,

    val qrCodeURL:String?,
    val universalLink:String?,

    val forcedOfflineStatus:Boolean,

    val blockIncomingFriendRequests:Boolean,
    val friends:List<IdFriend>,
    val receivedInvitesCount:Int,
    val shopItems:List<IdShopItem>?,

    val supportTier:Int,
) {
    companion object {
        // Missing keys and JSON null both map to null
        private fun optValue(obj: JSONObject, key : String): Any? {
            val any: Any? = obj.opt(key)
            return if (JSONObject.NULL == any) null else any
        }

        // Falls back to the current time when no numeric timestamp is present
        private fun optChangeAllowed(obj : JSONObject?):Date {
            // A null parent object, a missing key and JSON null all end here, because optValue has
            // already mapped JSON null to null.
            val changeAllowed = obj?.let { optValue(it, JSON_IDPROFILEINFO_IMAGE_URL_CHANGE_ALLOWED) } ?: return Date()

            // org.json gives Int for small numbers and Long for larger ones. For example, 5000
            // becomes Int and is widened to 5000L, while a Double or a string falls to else and
            // returns the current time.
            val milliseconds = when(changeAllowed){
                is Int -> changeAllowed.toLong()
                is Long -> changeAllowed
                else -> return Date()
            }

            return Date(milliseconds)
        }

        /**
         * Only real strings pass the cast. A numeric value gives null and is not turned into text.
         */
        private fun optString(obj : JSONObject?, key : String):String?  =
            obj?.let { optValue(obj,key) as? String }

        private fun parseFriendList(data:JSONObject):List<IdFriend> {
            val friends = data.optJSONArray(JSON_IDPROFILEINFO_FRIENDS) ?: return listOf()
            // parseFriends returns a nullable list, so friends is never null, even when parsing
            // yields nothing.
            return IdFriend.parseFriends(friends) ?: return listOf()
        }
    }

    /**
     * This is recomputed on every access from the current fields, not stored.
     */
    val needsOnboarding: Boolean get() =
        Onboarding.needsOnboarding(account, name, avatarImage, imageURL, underReviewImageURL)

    /**
     * Defaults for absent or mistyped keys are: blockIncomingFriendRequests false,
     * receivedInvitesCount 0, supportTier 1. shopItems stays null when "items" is absent, unlike
     * friends, which becomes an empty list. A count too large for Int arrives as Long, fails the
     * Int cast and becomes 0.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
        account                   = IdSocialAccount.parse(data),

        name                      = optString(data.optJSONObject(JSON_IDPROFILEINFO_NAME),
                                              JSON_IDPROFILEINFO_NAME_VALUE),
        nameChangeAllowed         = optChangeAllowed(data.optJSONObject(JSON_IDPROFILEINFO_NAME)),

        avatarImage               = optString(data.optJSONObject(JSON_IDPROFILEINFO_AVATAR_IMAGE),
                                              JSON_IDPROFILEINFO_AVATAR_IMAGE_NAME),

        imageURL                  = optString(data.optJSONObject(JSON_IDPROFILEINFO_IMAGE_URL),
                                              JSON_IDPROFILEINFO_IMAGE_URL_URL),
        imageId                   = optString(data.optJSONObject(JSON_IDPROFILEINFO_IMAGE_URL),
                                              JSON_IDPROFILEINFO_IMAGE_URL_IMG_ID),
        imageChangeAllowed        = optChangeAllowed(data.optJSONObject(JSON_IDPROFILEINFO_IMAGE_URL)),

        underReviewImageURL       = optString(data.optJSONObject(JSON_IDPROFILEINFO_UNDER_REVIEW_IMAGE_URL),
                                              JSON_IDPROFILEINFO_UNDER_REVIEW_IMAGE_URL_URL),

        underReviewImageId        = optString(data.optJSONObject(JSON_IDPROFILEINFO_UNDER_REVIEW_IMAGE_URL),
                                              JSON_IDPROFILEINFO_UNDER_REVIEW_IMAGE_URL_IMG_ID),

        qrCodeURL                 = optValue(data, JSON_IDPROFILEINFO_QR_CODE_URL) as? String,
        universalLink             = optValue(data, JSON_IDPROFILEINFO_UNIVERSAL_LINK) as? String,

        forcedOfflineStatus       = data.getBoolean(JSON_IDPROFILEINFO_FORCED_OFFLINE_STATUS),

        blockIncomingFriendRequests = optValue(data, JSON_IDPROFILEINFO_BLOCK_INCOMING_FRIEND_REQUESTS) as? Boolean ?: false,
        friends                   = parseFriendList(data),
        receivedInvitesCount      = optValue(data, JSON_IDPROFILEINFO_INCOMING_FRIEND_REQUESTS_COUNT) as? Int ?: 0,
        shopItems                 = data.optJSONArray(JSON_IDPROFILEINFO_ITEMS)?.let { IdShopItem.parse(it) },

        supportTier               = optValue(data, JSON_IDPROFILEINFO_SUPPORT_TIER) as? Int ?: 1
    )
}
