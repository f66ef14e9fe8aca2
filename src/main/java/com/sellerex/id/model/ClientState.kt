/*
 * Holds two sets of seen string IDs and round-trips them through JSON, with the constructor
 * reading the same keys that toJSONObject writes.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

data class ClientState(
    val seenInGameFriends: Set<String> = emptySet(),
    val seenNewGames: Set<String> = emptySet()
) {
    /**
     * Missing arrays give empty sets; non-string entries such as numbers or JSON null are dropped,
     * and repeated strings collapse into one entry.
     */
    constructor(data: JSONObject) : this(
        seenInGameFriends = data.optJSONArray("seenInGameFriends")?.let { a ->
            (0 until a.length()).mapNotNull { a.opt(it) as? String }.toSet()
        } ?: emptySet(),
        seenNewGames = data.optJSONArray("seenNewGames")?.let { a ->
            (0 until a.length()).mapNotNull { a.opt(it) as? String }.toSet()
        } ?: emptySet()
    )

    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("seenInGameFriends", JSONArray().apply {
            seenInGameFriends.forEach { put(it) }
        })
        put("seenNewGames", JSONArray().apply {
            seenNewGames.forEach { put(it) }
        })
    }
}
