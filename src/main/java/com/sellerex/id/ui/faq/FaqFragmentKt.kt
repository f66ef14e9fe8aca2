/*
 * Scrolls a nested scroll view step by step so that an expanding row, plus an extra bottom inset,
 * comes into view.
 */
package com.sellerex.id.ui.faq

import android.graphics.Rect
import android.view.View

import androidx.core.widget.NestedScrollView

import com.sellerex.id.constants.bezierEaseOutVeryStrong

import kotlin.math.roundToInt

internal fun scrollToShow(
    scrollView: NestedScrollView,
    itemRow: View,
    extraBottomInset: Int,
    expansionFraction: Float
) {
    // Deferred with post so the row's height and position reflect the latest expansion step.
    scrollView.post {
        val visibleRect = Rect(0, 0, 0, itemRow.height)
        scrollView.offsetDescendantRectToMyCoords(itemRow, visibleRect)
        val requiredScrollYForViewVisibility = visibleRect.bottom + extraBottomInset - scrollView.height
        if (requiredScrollYForViewVisibility > scrollView.scrollY) {
            // Example: row bottom 1200, inset 40, view height 1000 gives a target of 240; from
            // scrollY 100 the 140 gap is scaled by the eased fraction.
            val requiredDeltaY = (requiredScrollYForViewVisibility - scrollView.scrollY) * bezierEaseOutVeryStrong.getInterpolation(expansionFraction)
            val requiredScrollYForSmootherScrolling = (scrollView.scrollY + requiredDeltaY).roundToInt()
            scrollView.scrollTo(0, requiredScrollYForSmootherScrolling)
        }
    }
}
