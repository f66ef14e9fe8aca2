/*
 * Treats every response as success, returning true whatever the JSON holds.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object ReportNameResultCheck: (JSONObject) -> Boolean {
    override fun invoke(it: JSONObject) = true
}
