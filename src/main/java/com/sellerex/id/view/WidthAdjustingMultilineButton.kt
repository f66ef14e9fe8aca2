package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatButton

/**
 * A button whose label wraps onto more lines when it does not fit, and which then shrinks to the
 * widest line (see adjustedWidthMeasureSpec).
 */
class WidthAdjustingMultilineButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        adjustedWidthMeasureSpec(widthMeasureSpec)?.let { super.onMeasure(it, heightMeasureSpec) }
    }
}
