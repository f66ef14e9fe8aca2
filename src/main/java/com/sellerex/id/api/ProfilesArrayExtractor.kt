/*
 * Pulls the "profiles" array out of a response; org.json throws JSONException if it is absent or
 * not an array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

internal object ProfilesArrayExtractor: (JSONObject) -> JSONArray {
    override fun invoke(it: JSONObject): JSONArray = it.getJSONArray("profiles")
}
