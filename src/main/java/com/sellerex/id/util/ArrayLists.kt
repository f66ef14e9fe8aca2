/*
 * Keeps plus and dropLast on an ArrayList returning an ArrayList, copying the standard result into
 * a new one when needed.
 */
package com.sellerex.id.util

operator fun <T> ArrayList<T>.plus(element: T): ArrayList<T> {
    // The upcast selects the standard List.plus instead of recursing into this operator.
    val result = (this as List<T>).plus(element)
    return result as? ArrayList<T> ?: ArrayList<T>(result)
}

fun <T> ArrayList<T>.dropLast(n: Int): ArrayList<T> {
    val result = (this as List<T>).dropLast(n)
    return result as? ArrayList<T> ?: ArrayList<T>(result)
}
