/*
 * Pulls the "friends" array from a response in one expression, throwing JSONException if it is
 * absent or not an array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

internal object GetFriendsArrayAlt : (JSONObject) -> JSONArray
{
    override fun invoke(response: JSONObject): JSONArray = response.getJSONArray("friends")
}
