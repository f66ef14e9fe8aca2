package com.sellerex.id.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image span drawn centred on the text of its line instead of sitting on the baseline. The
 * drawable needs its bounds set.
 */
class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = drawable
        // The text centre lies halfway between ascent and descent, e.g. ascent -30 and descent 10
        // put it 10 px above the baseline, so a 20 px image starts 20 px above it.
        val metrics = paint.fontMetricsInt
        val transY = y + (metrics.ascent + metrics.descent) / 2 - drawable.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
