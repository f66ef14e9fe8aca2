/*
 * Helpers that map null or empty strings to null, plus a fatalError that does nothing.
 */
package com.sellerex.id

internal fun String?.nullIfEmpty(): String?
        = if (isNullOrEmpty()) null else this

@Suppress("UNUSED_PARAMETER")
fun fatalError(message: String) {
    // Intentionally does nothing
}
@JvmName("nullIfEmptyOf")
internal fun nullIfEmpty(string: String?) = string.nullIfEmpty()
