package com.sellerex.id.util

/**
 * Gives null on an empty list, where random() would throw.
 */
fun <T : Any> List<T>.randomOrNull(): T? {
    return if (this.isEmpty()) null else random()
}
