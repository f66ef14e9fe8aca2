/*
 * Holds one chat message decoded from JSON, with the timestamp read as epoch milliseconds.
 */
package com.sellerex.id.model

import org.json.JSONException
import org.json.JSONObject
import java.util.Date

/**
 * Represents a chat room message.
 */
data class IdChatMessage(
    val senderId: String,
    val messageId: String,
    val timestamp: Date,
    val message: String
) {

    /**
     * Throws JSONException when senderId, id, timestamp or message is absent or has the wrong
     * type.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("senderId"),
        jsonObject.getString("id"),
        Date(jsonObject.getLong("timestamp")),
        jsonObject.getString("message")
    )
}
