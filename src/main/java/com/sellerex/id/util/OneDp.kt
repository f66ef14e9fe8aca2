/*
 * Holds the pixel size of one dp, set by OneDp.init, and scales Int or Float values by it.
 */
package com.sellerex.id.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * Stays 0 until init runs, so every dp conversion made earlier yields 0.
 */
private var oneDp = 0f

object OneDp {
    fun init(resources: Resources) {
        oneDp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        )
    }
}

internal val Int.dp: Float get() = this * oneDp
internal val Float.dp: Float get() = this * oneDp

// The same conversions in call form, as getDp(10) or 10.getDp().
@JvmName("toDp") internal fun getDp(value: Int) = value.dp
@JvmName("toDp") internal fun getDp(value: Float) = value.dp
@JvmName("dpOf") internal fun Int.getDp() = dp
@JvmName("dpOf") internal fun Float.getDp() = dp
