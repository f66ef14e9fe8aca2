/*
 * Extension readers for org.json objects and arrays that return null both when a key or index is
 * absent and when it holds JSON null. Each typed reader strips JSONObject.NULL first, then casts
 * or converts the stored value; a value of another type gives null instead of throwing.
 */
package com.sellerex.id.util

import org.json.JSONArray
import org.json.JSONObject

/*
This extension functions allows treatment of two different cases equally:
    {
        "missingKey": null
        // "someOtherKey": "someValue"
    }
 */

fun JSONObject.getOrNull(name: String): Any? {
    // opt returns null for a missing key and the JSONObject.NULL sentinel for an explicit null;
    // takeUnless turns the sentinel into null as well.
    return opt(name)?.takeUnless { it == JSONObject.NULL }
}

fun JSONObject.getStringOrNull(name: String): String? {
    // There is no coercion: a stored number such as 5 gives null, not the text "5".
    return opt(name)?.takeUnless { it == JSONObject.NULL } as? String
}

fun JSONObject.getJSONObjectOrNull(name: String): JSONObject? {
    return optJSONObject(name)
}

fun JSONObject.getJSONArrayOrNull(name: String): JSONArray? {
    return optJSONArray(name)
}

fun JSONObject.getBooleanOrNull(name: String): Boolean? {
    return opt(name)?.takeUnless { it == JSONObject.NULL } as? Boolean
}

fun JSONObject.getDoubleOrNull(name: String): Double? {
    // Integer values widen to Double, so 3 gives 3.0; any other stored type, including a numeric
    // string, gives null.
    return when (val value = opt(name)?.takeUnless { it == JSONObject.NULL }) {
        is Int -> value.toDouble()
        is Long -> value.toDouble()
        is Double -> value
        else -> null
    }
}

fun JSONObject.getIntOrNull(name: String): Int? {
    // A value held as Long gives null rather than being narrowed to Int.
    return opt(name)?.takeUnless { it == JSONObject.NULL } as? Int
}

fun JSONObject.getLongOrNull(name: String): Long? {
    return when (val value = opt(name)?.takeUnless { it == JSONObject.NULL }) {
        is Int -> value.toLong()
        is Long -> value
        else -> null
    }
}

/**
 * The array versions mirror the object ones; an out-of-range index behaves like a missing key and
 * gives null.
 */
fun JSONArray.getOrNull(index: Int): Any? {
    return opt(index)?.takeUnless { it == JSONObject.NULL }
}

fun JSONArray.getStringOrNull(index: Int): String? {
    return opt(index)?.takeUnless { it == JSONObject.NULL } as? String
}

fun JSONArray.getJSONObjectOrNull(index: Int): JSONObject? {
    return optJSONObject(index)
}

fun JSONArray.getJSONArrayOrNull(index: Int): JSONArray? {
    return optJSONArray(index)
}

fun JSONArray.getBooleanOrNull(index: Int): Boolean? {
    return opt(index)?.takeUnless { it == JSONObject.NULL } as? Boolean
}

fun JSONArray.getDoubleOrNull(index: Int): Double? {
    return when (val value = opt(index)?.takeUnless { it == JSONObject.NULL }) {
        is Int -> value.toDouble()
        is Long -> value.toDouble()
        is Double -> value
        else -> null
    }
}

fun JSONArray.getIntOrNull(index: Int): Int? {
    return opt(index)?.takeUnless { it == JSONObject.NULL } as? Int
}

fun JSONArray.getLongOrNull(index: Int): Long? {
    return when (val value = opt(index)?.takeUnless { it == JSONObject.NULL }) {
        is Int -> value.toLong()
        is Long -> value
        else -> null
    }
}
