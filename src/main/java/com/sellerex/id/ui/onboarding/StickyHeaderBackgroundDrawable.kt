/*
 * Paints a header background as a white shape over a gray shape that fills the bounds, so the gray
 * shows only as a thin edge. Both shapes are paths rebuilt whenever the bounds or the corner
 * radius change. With rounded corners, the gray shows on every side. With square corners, it shows
 * only as a strip along the bottom. Alpha and color filters are ignored, and the drawable always
 * reports itself as opaque.
 */
package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.util.getDp
import kotlin.math.roundToInt

internal class StickyHeaderBackgroundDrawable(context: Context): Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white)
    }

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.gray91)
    }

    private val clipPath = Path()
    private val shadowClipPath = Path()

    /**
     * The paths are rebuilt and a redraw is requested only when the value actually changes.
     */
    var cornerRadius: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                updateClipPath(bounds)
                invalidateSelf()
            }
        }

    override fun draw(canvas: Canvas) {
        // The gray path is drawn first so the white path covers all of it except the uncovered
        // edge.
        canvas.drawPath(shadowClipPath, shadowPaint)
        canvas.drawPath(clipPath, paint)
    }

    override fun onBoundsChange(bounds: Rect?) {
        bounds ?: return
        updateClipPath(bounds)
    }

    private fun updateClipPath(bounds: Rect) {
        clipPath.reset()
        shadowClipPath.reset()

        val bitmapRect = RectF(bounds)
        // With a radius, the white shape is inset 1dp on each side and its radius shrinks by 1dp.
        // For example, an 8dp radius gives the white shape a 7dp radius; at 1dp or less, a plain
        // rectangle is used.
        if (cornerRadius > 0f) {
            bitmapRect.inset(getDp(1), getDp(1))
            val rx = cornerRadius - getDp(1)
            if (rx > 0f) {
                clipPath.addRoundRect(bitmapRect, rx, rx, Path.Direction.CW)
            } else {
                clipPath.addRect(bitmapRect, Path.Direction.CW)
            }
            shadowClipPath.addRoundRect(RectF(bounds), cornerRadius, cornerRadius, Path.Direction.CW)
        } else {
            // Square corners leave only a bottom strip of gray, 2dp high, rounded to whole pixels.
            bitmapRect.bottom -= getDp(2).roundToInt()
            clipPath.addRect(bitmapRect, Path.Direction.CW)
            shadowClipPath.addRect(RectF(bounds), Path.Direction.CW)
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
