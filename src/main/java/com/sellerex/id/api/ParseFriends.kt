/*
 * Converts a JSON array into IdFriends through the parse method of the companion object it was
 * given.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFriends
import org.json.JSONArray

internal class ParseFriends(private val companion: IdFriends.Companion) : (JSONArray) -> IdFriends
{
    override fun invoke(response: JSONArray): IdFriends
    {
        return companion.parse(response)
    }
}
