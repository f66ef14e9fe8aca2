/*
 * Returns this color with alpha set to factor times 255, rounded, keeping RGB; 0.5 gives 128.
 */
package com.sellerex.id.util

import android.graphics.Color
import kotlin.math.roundToInt

fun Int.withAlpha(factor: Float): Int {
    return Color.argb(
        (255 * factor).roundToInt(),
        Color.red(this),
        Color.green(this),
        Color.blue(this)
    )
}
