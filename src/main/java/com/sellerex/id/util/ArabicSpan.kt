package com.sellerex.id.util

import android.os.Build
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Marks a run of Arabic text. Letter spacing breaks the joining of Arabic letters, so the run is
 * measured and drawn without it.
 */
class ArabicSpan : MetricAffectingSpan() {
    override fun updateDrawState(textPaint: TextPaint) = updateMeasureState(textPaint)

    override fun updateMeasureState(textPaint: TextPaint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.letterSpacing = 0f
        }
    }
}
