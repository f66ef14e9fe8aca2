package com.sellerex.id.util

import org.json.JSONObject

/**
 * version is optional and defaults to null when not given.
 */
internal data class RemoteConfiguration(
    val values: JSONObject, val version: String? = null
)
