/*
 * Ignores the JSON it receives and returns the name given at construction, which may be null.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ValidatedProfileNameProvider(
    private val name: String?
): (JSONObject) -> String? {
    override fun invoke(it: JSONObject): String? = name
}
