package com.sellerex.id.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a chat room member.
 */
data class IdChatMember(
    /**
     * Sender id.
     */
    val senderId: String,

    /**
     * SuperCell (Id)
     */
    val scid: String?,

    /**
     * Display name.
     */
    val name: String,

    /**
     * Avatar image.
     */
    val avatarImage: String?,

    /**
     * Avatar image URL.
     */
    val imageURL: String?

) {

    /**
     * Missing "id" or "name" throws JSONException. The other fields become null when absent or not
     * a string, including JSON null.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("id"),
        jsonObject.opt("scid") as? String,
        jsonObject.getString("name"),
        jsonObject.opt("avatarImage") as? String,
        jsonObject.opt("imageURL") as? String
    )
}
