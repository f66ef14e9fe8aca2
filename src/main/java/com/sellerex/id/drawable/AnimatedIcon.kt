/*
 * Moves one icon and its shadow horizontally at a fixed y. update adds elapsed time over duration
 * to animationPosition, and dst and shadowDst fill the caller's RectF with a scaled rectangle
 * centred at the current position. The shadow sits shadowOffset left of and below the icon.
 */
package com.sellerex.id.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

internal data class AnimatedIcon(
        val image: Bitmap,
        val large: Boolean,
        val shadowImage: Bitmap,
        private val shadowOffset: Float,
        private val scale: Float,
        private val startX: Float,
        private val endX: Float,
        private val y: Float,
        private val duration: Long,
        private var animationPosition: Float
) {
    /**
     * Not clamped: startX 0, endX 100, position 0.25 gives 25, and x passes endX once position
     * exceeds 1.
     */
    private val x: Float
        get() = startX + (endX - startX) * animationPosition

    fun update(dt: Long) {
        // For example, dt 16 with duration 400 adds 0.04 per call.
        animationPosition += dt / duration.toFloat()
    }

    private val shadowX: Float
        get() = x - shadowOffset

    private val shadowY: Float
        get() = y + shadowOffset

    fun dst(canvas: Canvas, outRectF: RectF): RectF {
        // A 40-pixel scaled width at scale 0.5 gives a half-width of 10, so the rect spans x-10 to
        // x+10.
        val halfWidth = scale * image.getScaledWidth(canvas) * 0.5f
        val halfHeight = scale * image.getScaledHeight(canvas) * 0.5f
        outRectF.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight)
        return outRectF
    }

    fun shadowDst(canvas: Canvas, outRectF: RectF): RectF {
        val halfWidth = scale * shadowImage.getScaledWidth(canvas) * 0.5f
        val halfHeight = scale * shadowImage.getScaledHeight(canvas) * 0.5f
        outRectF.set(shadowX - halfWidth, shadowY - halfHeight, shadowX + halfWidth, shadowY + halfHeight)
        return outRectF
    }

    /**
     * Strictly greater, so a position of exactly 1 is not yet complete.
     */
    val complete: Boolean
        get() = animationPosition > 1f
}
