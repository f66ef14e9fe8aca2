package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil
import kotlin.math.max

/**
 * A TextView whose text wraps onto more lines when it does not fit, and which then shrinks to its
 * widest line instead of keeping the full width it was offered.
 */
class WidthAdjustingMultilineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        adjustedWidthMeasureSpec(widthMeasureSpec)?.let { super.onMeasure(it, heightMeasureSpec) }
    }
}

/**
 * With a width that is not exact and text wrapped onto several lines, returns an exact spec as wide
 * as the widest line plus padding, e.g. lines of 180 and 120 px with 16 px padding each side give
 * 212 px. Null when nothing would narrow.
 */
internal fun TextView.adjustedWidthMeasureSpec(widthMeasureSpec: Int): Int? {
    if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) return null
    val layout = layout ?: return null
    if (layout.lineCount < 2) return null

    var widestLine = 0f
    for (line in 0 until layout.lineCount) {
        widestLine = max(widestLine, layout.getLineWidth(line))
    }
    val width = ceil(widestLine).toInt() + compoundPaddingLeft + compoundPaddingRight
    return if (width < measuredWidth) View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) else null
}
