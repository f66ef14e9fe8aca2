package com.sellerex.id

import android.util.Log

import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.websocket.proxy.protocol.notifications.friends.Friend

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Data class representing a friend in the Supercell ID system.
 *
 * Contains account information, display name, and profile image details
 * for a user's friend.
 */
data class IdFriend(
    /** The social account information of the friend */
    val account: IdSocialAccount,

    /** The display name of the friend */
    val name: String,

    /** The profile image information of the friend */
    val image: ProfileImage
) {

    /**
     * Get the avatar image string or URL
     * 
     * @return The avatar image string or URL
     */
    fun getAvatarImage(): String? {
        return image.avatarStringOrUrl
    }

    /**
     * Get the Supercell ID for this friend
     * 
     * @return The Supercell ID
     */
    val supercellId: String get() {
        // A missing Supercell ID is reported as an empty string, never null.
        return account.scid ?: ""
    }

    /**
     * Get the app-specific account identifier
     * 
     * @return The app account identifier
     */
    fun getAppAccount(): String {
        // Empty when the account has no app account or it has no identifier.
        return account.appAccount?.account ?: ""
    }

    /**
     * Get the app information if this is an app-specific account
     * 
     * @return The app information or null
     */
    val app: IdApp? get() {
        return account.appAccount?.app
    }

    companion object {

        /**
         * Parse an array of JSON objects into a list of IdFriend objects
         *
         * @param data The JSON array containing friend data
         * @return List of parsed IdFriend objects
         */
        fun parseFriends(data: JSONArray): List<IdFriend> {
            val list = mutableListOf<IdFriend>()
            for (i in 0 until data.length()) {
                // Entries that are not JSON objects are skipped without error. Entries rejected by
                // parseFriend are also left out, and the order of the rest is kept.
                val friendJSON = data.optJSONObject(i) ?: continue
                parseFriend(friendJSON)?.let {
                    list.add(it)
                }
            }
            return list
        }

        /**
         * Parse a JSON object into an IdFriend object
         *
         * @param jsonObject The JSON object containing friend data
         * @return Parsed IdFriend object or null if parsing fails
         */
        fun parseFriend(jsonObject: JSONObject): IdFriend? {
            // Only JSONException is turned into null. Any other exception from the parsing calls
            // propagates to the caller.
            return try {
                val account = IdSocialAccount.parse(jsonObject)
                // A missing or non-string name becomes an empty string rather than failing the
                // parse.
                val name = jsonObject.opt("name") as? String ?: ""
                val image = ProfileImage.create(jsonObject.opt("avatarImage") as? String,
                    jsonObject.opt("imageURL") as? String)
                IdFriend(account, name, image)
            } catch (e: JSONException) {
                Log.w("IdFriend", "JSON Parse error ${e.localizedMessage}")
                null
            }
        }

        /**
         * Parse a Friend protocol object into an IdFriend object
         *
         * @param message The Friend protocol object
         * @return Parsed IdFriend object or null if parsing fails
         */
        fun parseFriend(message: Friend): IdFriend? {
            // The friend is dropped (null) whenever the account cannot be parsed. The image fields
            // may be null when message.image is null.
            IdSocialAccount.parse(message.account)?.let { account ->
                return IdFriend(
                    account,
                    message.name,
                    ProfileImage.create(message.image?.avatarImage, message.image?.imageUrl)
                )
            }
            return null
        }
    }
}
