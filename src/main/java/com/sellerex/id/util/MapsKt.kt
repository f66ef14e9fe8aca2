package com.sellerex.id.util

/**
 * Creates a new read-only [Map] by replacing or adding entries with the
 * entries of the given [map], if it is not null.
 */
fun <K, V> Map<K, V>.plusOptional(map: Map<K, V>?): Map<K, V> {
    if (map != null) {
        return this.plus(map)
    }
    return this
}

/**
 * Returns a new map containing only the non-null entries of [pairs], preserving the order.
 */
fun <K, V> mapOfNotNull(vararg pairs: Pair<K, V>?) = pairs.filterNotNull().toMap()

inline fun <K, V> mapOfValueNotNull(vararg pairs: Pair<K, V?>): Map<K, V> {
    return mapOfNotNull(*pairs.map { (k, v) ->
        v?.let { Pair(k, it) }
    }.toTypedArray())
}
