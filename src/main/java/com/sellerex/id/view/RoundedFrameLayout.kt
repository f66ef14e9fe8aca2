/*
 * Clips every child to a rounded rectangle covering the whole view. The corner radius comes from
 * the cornerRadius styled attribute and defaults to 0. onSizeChanged rebuilds the clip path for
 * each new size, and dispatchDraw applies it around the drawing of the children.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.getInnerShadowLayerType

class RoundedFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val path = Path()
    private val rect = RectF(0f, 0f, 0f, 0f)
    private val cornerRadius: Float

    init {
        // defStyleRes is used only for this attribute lookup and is not passed to the FrameLayout
        // constructor.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout, defStyleAttr, defStyleRes)
        try {
            cornerRadius = array.getDimension(R.styleable.RoundedFrameLayout_cornerRadius, 0f)
        } finally {
            // Recycled in finally, so the attribute array is released even if reading the
            // dimension throws.
            array.recycle()
        }

        setLayerType(getInnerShadowLayerType(this), null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val state = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        // Restoring to the saved count removes the clip before anything else draws on this canvas.
        canvas.restoreToCount(state)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The rect's left and top stay at 0, so only its right and bottom follow the new size. For
        // example, a 100 by 50 view with a radius of 8 clips to a 100 by 50 rectangle with 8 px
        // corners.
        if (w != oldw || h != oldh) {
            path.reset()
            rect.right = w.toFloat()
            rect.bottom = h.toFloat()
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        }
    }
}
