/*
 * Draws a two-segment check-mark stroke whose visibility follows a checked flag. setChecked either
 * snaps to the final look or animates: checking grows the stroke along the path over 250 ms, and
 * unchecking fades it out over 200 ms. Both routes feed updatePath and updatePaintColor, which
 * share the path and paint used by draw. The stroke's final alpha multiplies the state-list
 * colour's alpha, the drawable alpha and the fade alpha, so each of onStateChange, setAlpha and
 * the fade animator recomputes the paint through updatePaintColor.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.sellerex.id.R
import com.sellerex.id.util.dp
import com.sellerex.id.util.lerpLineTo
import com.sellerex.id.util.lineTo
import com.sellerex.id.util.moveTo
import kotlin.math.roundToInt

class CheckMarkDrawable(context: Context) : Drawable() {

    private val colorStateList: ColorStateList =
        ContextCompat.getColorStateList(context, R.color.black_disableable) ?: ColorStateList.valueOf(Color.BLACK)

    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 3f.dp
        color = colorStateList.defaultColor
    }

    /**
     * Vertices of the mark in dp, inside the 38 dp intrinsic box.
     */
    private val points = arrayOf(
            PointF(10f.dp, 19.122305f.dp),
            PointF(16.517258f.dp, 25.639563f.dp),
            PointF(29.350254f.dp, 13f.dp))

    private val path = Path()

    /**
     * Builds the full mark up front so the initially checked drawable shows the whole stroke.
     */
    init {
        path.moveTo(points[0])
        path.lineTo(points[1])
        path.lineTo(points[2])
    }

    private var animator: ValueAnimator? = null
    private var currentColor: Int = colorStateList.defaultColor

    private var drawableAlpha = 255
    private var fadeAlpha = 255

    var isChecked = true
        private set

    fun setChecked(checked: Boolean, animate: Boolean) {
        // Cancelling first keeps an older grow or fade animator from writing to the path or
        // fadeAlpha after the new state is set.
        animator?.cancel()
        animator = null

        isChecked = checked

        if (!animate) {
            updatePath(1f)
            // Without animation the path is always complete, and only fadeAlpha decides whether
            // the mark is visible.
            fadeAlpha = if (isChecked) 0xFF else 0x00
            updatePaintColor()
            invalidateSelf()
        } else {
            if (checked) {
                fadeAlpha = 255
                updatePaintColor()

                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 250L
                animator.addUpdateListener {
                    val phase = it.animatedValue as? Float ?: 1f
                    updatePath(phase)
                    invalidateSelf()
                }
                animator.start()
                this.animator = animator
            } else {
                // Starts from getAlpha, which is the drawable alpha, and brings fadeAlpha down to
                // 0.
                val animator = ValueAnimator.ofInt(alpha, 0)
                animator.duration = 200L
                animator.addUpdateListener {
                    fadeAlpha = it.animatedValue as? Int ?: 255
                    updatePaintColor()
                    invalidateSelf()
                }
                animator.start()
                this.animator = animator
            }
        }
    }

    /**
     * The first 32 percent of the phase draws the first segment and the remaining 68 percent the
     * second; at phase 0.5, phase1 is 1 and phase2 is (0.5 - 0.32) / 0.68, about 0.26.
     */
    private fun updatePath(phase: Float) {
        val phase1 = (phase / 0.32f).coerceIn(0f, 1f)
        val phase2 = ((phase - 0.32f) / 0.68f).coerceIn(0f, 1f)

        // Rewind clears the segments but keeps the allocated storage, since this runs on every
        // animation frame.
        path.rewind()
        path.moveTo(points[0])
        path.lerpLineTo(points[0], points[1], phase1)
        if (phase2 > 0f) {
            path.lerpLineTo(points[1], points[2], phase2)
        }
    }

    private fun updatePaintColor() {
        // Dividing by 65025, which is 255 squared, rescales the triple product back to 0..255;
        // colour alpha 255, drawable alpha 128 and fade 255 give 128.
        val alpha = Color.alpha(currentColor) * drawableAlpha * fadeAlpha / 65025
        paint.color = ColorUtils.setAlphaComponent(currentColor, alpha)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    /**
     * Translucent because any of the three alpha factors can make the stroke partly transparent.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {
        if (drawableAlpha != alpha) {
            drawableAlpha = alpha
            updatePaintColor()
            invalidateSelf()
        }
    }

    override fun getAlpha(): Int = drawableAlpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getColorFilter(): ColorFilter? = paint.colorFilter

    override fun getIntrinsicHeight() = 38.dp.roundToInt()

    override fun getIntrinsicWidth() = 38.dp.roundToInt()

    /**
     * Returns true only when the state colour changes, telling the caller that a redraw is needed.
     */
    override fun onStateChange(state: IntArray): Boolean {
        val newColor = colorStateList.getColorForState(state, colorStateList.defaultColor)
        if (currentColor != newColor) {
            currentColor = newColor
            updatePaintColor()
            return true
        }
        return false
    }

    /**
     * Reporting true makes the framework pass view state changes to onStateChange.
     */
    override fun isStateful(): Boolean = true
}
