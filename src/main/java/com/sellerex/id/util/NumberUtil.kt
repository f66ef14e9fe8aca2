/*
 * Numeric helpers for clamping, linear interpolation on Int and Float, bit-flag tests and
 * Boolean-to-Long conversion.
 */
package com.sellerex.id.util

import kotlin.math.roundToInt

internal fun <T : Comparable<T>> T.clamp(min: T, max: T): T {
    return when {
        this < min -> min
        this > max -> max
        else -> this
    }
}

internal fun lerp(x: Int, y: Int, t: Float) : Int {
    return (x + (y - x) * t).roundToInt()
}

internal fun Int.containsFlag(flag: Int): Boolean {
    // True only when every bit of flag is already set, so flag 0 always passes.
    return this or flag == this
}

internal fun lerp(x: Float, y: Float, t: Float) : Float {
    return x + (y - x) * t
}

internal fun Boolean.toLong(): Long = if (this) 1L else 0L
