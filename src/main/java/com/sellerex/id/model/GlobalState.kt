/*
 * Holds a set of hidden shared-account strings and converts it to and from JSON under one key.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

data class GlobalState(
    val hiddenSharedAccounts: Set<String> = emptySet()
) {
    /**
     * A missing array yields an empty set, and non-string entries are skipped.
     */
    constructor(data: JSONObject) : this(
        hiddenSharedAccounts = data.optJSONArray("hiddenSharedAccounts")?.let { a ->
            (0 until a.length()).mapNotNull { a.opt(it) as? String }.toSet()
        } ?: emptySet()
    )

    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("hiddenSharedAccounts", JSONArray().apply {
            hiddenSharedAccounts.forEach { put(it) }
        })
    }
}
