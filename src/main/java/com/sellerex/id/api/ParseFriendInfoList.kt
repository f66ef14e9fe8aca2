/*
 * Turns a JSON array into a list of IdFriendInfo by delegating to the parse method of the
 * companion given at construction.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFriendInfo
import org.json.JSONArray

internal class ParseFriendInfoList(private val companion: IdFriendInfo.Companion): (JSONArray) -> List<IdFriendInfo>
{
    override fun invoke(response: JSONArray): List<IdFriendInfo>
    {
        return companion.parse(response)
    }
}
