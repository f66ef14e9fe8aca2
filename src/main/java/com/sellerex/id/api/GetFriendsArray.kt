/*
 * Pulls the "friends" array out of a response object; getJSONArray throws JSONException if the key
 * is missing or not an array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

internal object GetFriendsArray : (JSONObject) -> JSONArray
{
    override fun invoke(response: JSONObject): JSONArray
    {
        return response.getJSONArray("friends")
    }
}
