/*
 * Decodes a chat payload into member and message lists. The JSON constructor hands the members
 * object and the messages array to the two companion parsers, which skip bad entries instead of
 * failing the whole payload.
 */
package com.sellerex.id.model

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

data class IdChatMessages(
    val members: List<IdChatMember>,
    val messages: List<IdChatMessage>
) {

    /**
     * Throws only when the members object or the messages array itself is missing; bad entries
     * inside them are dropped.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
        parseMembers(data.getJSONObject("members")),
        parseMessages(data.getJSONArray("messages"))
    )

    companion object {

        // Each key's value is one member; non-object values are skipped without a log, and members
        // missing id or name are logged and skipped.
        fun parseMembers(data: JSONObject): List<IdChatMember> {
            val keys = data.keys()
            val members = ArrayList<IdChatMember>()
            while (keys.hasNext()) {
                try {
                    val key = keys.next() ?: continue
                    (data[key] as? JSONObject)
                        ?.let { member -> IdChatMember(member) }
                        ?.let(members::add)
                } catch (ex: JSONException) {
                    Log.w("IdChatMessage", "JSON Parse error ${ex.localizedMessage}")
                } catch (ex: ParseException) {
                    Log.w("IdChatMessage", "JSON Parse error ${ex.localizedMessage}")
                }
            }

            // Returns a read-only copy, so callers cannot change the working list.
            return members.toList()
        }

        fun parseMessages(data: JSONArray): List<IdChatMessage> {
            val messages = ArrayList<IdChatMessage>()
            for (i in 0 until data.length()) {
                val message = try {
                    // optJSONObject yields null for non-object entries, so those entries are
                    // dropped without a log.
                    data.optJSONObject(i)?.let(::IdChatMessage)
                } catch (ex: JSONException) {
                    Log.w("IdChatMessage", "JSON Parse error ${ex.localizedMessage}")
                    null
                } catch (ex: ParseException) {
                    Log.w("IdChatMessage", "JSON Parse error ${ex.localizedMessage}")
                    null
                }
                if (message != null) messages.add(message)
            }
            return messages
        }
    }
}
