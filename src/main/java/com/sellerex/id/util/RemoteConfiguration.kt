/*
 * Holds a remote configuration JSON object with an optional version, and reads typed values from
 * such objects by RemoteConfigurationKey. Each reader returns null when the key is absent, and
 * JSON null counts as absent.
 */
package com.sellerex.id.util

import org.json.JSONObject
import org.json.JSONArray

internal data class RemoteConfiguration(
    val values: JSONObject, val version: String? = null
)

fun JSONObject.getBooleanOrNull(key: RemoteConfigurationKey): Boolean? {
    return opt(key.key).takeIf { it != JSONObject.NULL } as? Boolean
}

/**
 * Extra params are appended with underscores, so key string k with params a and b reads k_a_b. Int
 * and Long values come back as Long, and any other type, such as a double, gives null.
 */
fun JSONObject.getLongOrNull(key: RemoteConfigurationKey, vararg params: String): Long? {
    var intKey = key.key
    if (params.isNotEmpty()) {
        intKey += "_" + params.joinToString("_")
    }

    return when (val value = opt(intKey).takeIf { it != JSONObject.NULL }) {
        is Int -> value.toLong()
        is Long -> value
        else -> null
    }
}

fun JSONObject.getListOfListOfStrings(key: RemoteConfigurationKey): List<List<String>>? {
    return this.optJSONArray(key.key)
            ?.let { rootArray: JSONArray ->
                (0 until rootArray.length()).mapNotNull { row ->
                    rootArray.optJSONArray(row)?.let { array ->
                        (0 until array.length()).mapNotNull { array.opt(it).takeIf { v -> v != JSONObject.NULL } as? String }
                    }
                }
            }
}

fun JSONObject.getListOfStrings(key: RemoteConfigurationKey): List<String>? {
    return this.optJSONArray(key.key)
            ?.let { array ->
                (0 until array.length()).mapNotNull { array.opt(it).takeIf { v -> v != JSONObject.NULL } as? String }
            }
}

/**
 * Unlike the string readers, entries are not filtered: getInt converts each one, and a non-numeric
 * entry throws JSONException.
 */
fun JSONObject.getListOfIntegers(key: RemoteConfigurationKey): List<Int>? {
    return this.optJSONArray(key.key)
            ?.let { array ->
                (0 until array.length()).map { array.getInt(it) }
            }
}
