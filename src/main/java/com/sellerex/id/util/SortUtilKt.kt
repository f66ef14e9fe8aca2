/*
 * Orders non-empty strings before null or empty ones: ("a", null) gives -1, and any two non-empty
 * strings give 0.
 */
package com.sellerex.id.util

fun emptyStringsLast(s1: String?, s2: String?): Int {
    val hasValue1 = s1 != null && s1.isNotEmpty()
    val hasValue2 = s2 != null && s2.isNotEmpty()

    return when {
        hasValue1 && !hasValue2 -> -1
        !hasValue1 && hasValue2 -> 1
        else -> 0
    }
}
