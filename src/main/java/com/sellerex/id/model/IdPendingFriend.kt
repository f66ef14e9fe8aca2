/*
 * Builds pending friend-request senders either from JSON objects or from protobuf
 * FriendRequestSender messages. Each sender carries an id, an optional name and a ProfileImage,
 * and the two list parsers map every element through the matching constructor.
 */
package com.sellerex.id.model

import com.sellerex.websocket.proxy.protocol.notifications.promotion.FriendRequestSender
import org.json.JSONArray
import org.json.JSONObject

data class IdPendingFriend(
    val scid: String,
    val name: String?,
    val image: ProfileImage) {

    companion object {
        /**
         * Non-object entries are skipped, but a missing scid makes getString throw JSONException,
         * which aborts the whole list.
         */
        fun parse(data: JSONArray): List<IdPendingFriend> {
            return (0 until data.length()).mapNotNull { index ->
                data.optJSONObject(index)?.let { IdPendingFriend(it) }
            }
        }

        fun parse(data: List<FriendRequestSender>): List<IdPendingFriend> {
            return data.map { IdPendingFriend(it) }
        }
    }


    /**
     * The name and image fields use a plain as? String cast, so JSONObject.NULL or a non-string
     * value becomes null.
     */
    constructor(data: JSONObject) : this(
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        image = ProfileImage.create(
            avatarString = data.opt("avatarImage") as? String,
            url = data.opt("imageURL") as? String
        )
    )

    /**
     * An empty or null name from the message is stored as null.
     */
    constructor(message: FriendRequestSender) : this(
        scid = message.fromScid,
        name = message.name.takeUnless { it.isNullOrEmpty() },
        image = ProfileImage.create(message.image)
    )
}
