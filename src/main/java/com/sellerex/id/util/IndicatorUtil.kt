/*
 * Sizes and places an indicator view on a circle around a companion view inside a
 * ConstraintLayout, using the companion's current width. Both methods change the layout params and
 * request a parent layout only when the circle radius, half the companion's width, differs from
 * the current one.
 */
package com.sellerex.id.util

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt

object IndicatorUtil {

    fun updateSize(indicator: View, companion: View) {
        //Let's set ideal size depending on size of companion.
        val desiredWidth: Float = companion.width / getDp(1) / 3.3f
        val dp = getDp(
            when {
                desiredWidth < 14f -> 14f
                desiredWidth > 24f -> 24f
                else -> desiredWidth
            }
        )

        val desiredRadius = companion.width / 2

        if (desiredRadius != (indicator.layoutParams as? ConstraintLayout.LayoutParams)?.circleRadius) {
            indicator.layoutParams =
                (indicator.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    width = dp.roundToInt()
                    height = dp.roundToInt()
                    circleRadius = desiredRadius
                }
            indicator.parent.requestLayout()
        }
    }

    fun updateRadius(indicator: View, companion: View) {
        val desiredRadius = companion.width / 2

        if (desiredRadius != (indicator.layoutParams as? ConstraintLayout.LayoutParams)?.circleRadius) {
            indicator.layoutParams =
                (indicator.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    circleRadius = desiredRadius
                }
            indicator.parent.requestLayout()
        }
    }
}
