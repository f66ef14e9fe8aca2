/*
 * Renders a radial-gradient shadow into a bitmap, caches it by colour, radius, corner radius and
 * shape, and wraps it as a nine-patch drawable. The first call for a given combination draws the
 * bitmap under a lock, and later calls reuse the cached bitmap. The shape picks which slice of the
 * gradient disc is drawn. The cap insets passed on mark a two-pixel band around the bitmap's
 * centre.
 */
package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import kotlin.math.roundToInt

object OuterShadow {

    /**
     * Cache key; data class equality means identical arguments share one bitmap.
     */
    private data class ShadowDetails(
        val color: Int,
        val radius: Float,
        val cornerRadius: Float,
        val shape: Shape
    )

    private val cache: MutableMap<ShadowDetails, Bitmap> = mutableMapOf()

    /**
     * Selects which slice of the gradient disc the bitmap holds: the upper half, a two-row
     * horizontal band, the lower half, or the whole disc.
     */
    enum class Shape {
        TOP,
        MIDDLE,
        BOTTOM,
        FULL
    }

    fun getDrawable(
        resources: Resources,
        @ColorInt color: Int,
        radius: Float,
        cornerRadius: Float,
        shape: Shape
    ): Drawable? {
        val shadowDetails = ShadowDetails(color, radius, cornerRadius, shape)
        if (!cache.containsKey(shadowDetails)) {
            // Checked again inside the lock so that two threads missing at the same time draw the
            // bitmap only once.
            synchronized(this) {
                if (!cache.containsKey(shadowDetails)) {
                    // Example: radius 8 and corner radius 12 give penumbra 8 and width 32, with
                    // height 17 for TOP or BOTTOM, 32 for FULL and 2 for MIDDLE.
                    val debugPenumbraWidth = max(0f, cornerRadius - radius / 2f)
                    val debugWidth = (debugPenumbraWidth + radius).roundToInt() * 2
                    val debugHeight = when(shape) {
                        Shape.TOP, Shape.BOTTOM -> debugWidth / 2 + 1
                        Shape.FULL -> debugWidth
                        Shape.MIDDLE -> 2
                    }
                    val debugRectBitmap = Bitmap.createBitmap(debugWidth, debugHeight, Bitmap.Config.ARGB_8888)
                    val cx = debugWidth / 2f
                    // The centre sits on the bottom row for TOP and on row 1 for BOTTOM, so each
                    // draws half the disc.
                    val cy = when (shape) {
                        Shape.TOP -> debugHeight - 1f
                        Shape.MIDDLE, Shape.FULL -> debugHeight / 2f
                        Shape.BOTTOM -> 1f
                    }

                    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
                    paint.style = Paint.Style.FILL
                    // Solid color up to the corner part, then fading out to transparent over the shadow radius
                    paint.shader = RadialGradient(
                        cx, cy,
                        cx,
                        intArrayOf(color, color, ColorUtils.setAlphaComponent(color, 0)),
                        floatArrayOf(
                            0f,
                            debugPenumbraWidth / (debugPenumbraWidth + radius),
                            1f
                        ),
                        Shader.TileMode.CLAMP
                    )
                    val canvas = Canvas(debugRectBitmap)
                    canvas.drawPaint(paint)
                    cache[shadowDetails] = debugRectBitmap
                }
            }
        }

        return cache[shadowDetails]?.let {
            // With width 32, leftRight is 15 and the right inset is 17, bounding a two-pixel
            // centre band.
            val leftRight = it.width / 2 - 1
            val top = when(shape) {
                Shape.MIDDLE, Shape.FULL -> it.height / 2 - 1
                Shape.BOTTOM -> 0
                Shape.TOP -> it.height - 2
            }
            val bottom = when(shape) {
                Shape.TOP -> it.height
                Shape.MIDDLE, Shape.FULL -> it.height - top
                Shape.BOTTOM -> 2
            }
            NinePatchBitmapFactory
                .createNinePatchWithCapInsets(
                    resources,
                    it,
                    leftRight,
                    top,
                    it.width - leftRight,
                    bottom,
                    null
                )
        }
    }

}
