/*
 * Paints a translucent rounded bar sized from this view's own width and height, using the
 * reference dimensions from ProgressBarIcon. ProgressBarIcon shows and hides it only by changing
 * this view's alpha.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.sellerex.id.R

internal class ProgressBarIconShadow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.blackTranslucent88)
    }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) {
            return
        }

        // At 34 by 110 this gives a radius of 8, a scaled icon height of 30 and a bar height of
        // 20.
        val roundedRectRadius = width * 8f / ProgressBarIcon.defaultWidth
        val desiredShadowHeight = height * ProgressBarIcon.defaultIconHeight / ProgressBarIcon.defaultHeight
        val shadowHeight = height * 20f / ProgressBarIcon.defaultHeight

        rect.left = 0f
        // height / 2 is integer division, so an odd height drops its half pixel. At 110 tall the
        // bar spans y 50 to 70.
        rect.bottom = height / 2 + desiredShadowHeight / 2
        rect.right = rect.left + width
        rect.top = rect.bottom - shadowHeight

        canvas.drawRoundRect(rect, roundedRectRadius, roundedRectRadius, paint)
    }
}
