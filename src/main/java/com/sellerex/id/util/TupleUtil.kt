/*
 * Runs a block with a Pair's or Triple's components as non-null values only when none of them is
 * null, and otherwise returns null.
 */
package com.sellerex.id.util

import kotlin.Pair
import kotlin.Triple

inline fun <T1 : Any, T2 : Any, R> Pair<T1?, T2?>.letAllNotNull(block: (T1, T2) -> R): R? {
    val (thiz1, thiz2) = this
    // A null result can also come from the block itself, so null does not prove that a component
    // was missing.
    return if (thiz1 != null && thiz2 != null) {
        block(thiz1, thiz2)
    } else {
        null
    }
}

inline fun <T1 : Any, T2 : Any, T3 : Any, R> Triple<T1?, T2?, T3?>.letAllNotNull(block: (T1, T2, T3) -> R): R? {
    val (thiz1, thiz2, thiz3) = this
    return if (thiz1 != null && thiz2 != null && thiz3 != null) {
        block(thiz1, thiz2, thiz3)
    } else {
        null
    }
}
