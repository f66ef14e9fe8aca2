/*
 * Builds a set from the non-null arguments in first-seen order, so (a, null, b, a) gives {a, b}.
 */
package com.sellerex.id.util

fun <T> setOfNotNull(vararg elements: T?): Set<T> {
    return elements.filterNotNullTo(LinkedHashSet())
}
