/*
 * Draws one drawable that slides across the view's content area as progress changes, left to right
 * or top to bottom depending on the orientation attribute. Setting progress changes the drawable's
 * alpha and its position along the main axis. Size changes and drawable swaps recompute both axes
 * and center the drawable across the cross axis. Bounds are kept relative to the content box and
 * shifted by the padding only at draw time. In right-to-left layouts the horizontal position is
 * mirrored, and the indicator is repositioned when the layout direction flips.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.R

internal class FlowPhaseIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The drawable moved by progress. This view is its callback, so the drawable's own
     * invalidations redraw here.
     */
    private var indicator: Drawable? = null
    /**
     * Read from android:orientation in init. Any value other than VERTICAL is treated as
     * horizontal.
     */
    private var orientation = LinearLayoutCompat.HORIZONTAL
    /**
     * The last layout direction seen, so onRtlPropertiesChanged repositions only when the
     * direction actually flips.
     */
    private var wasRtl = false

    var progress = 0.0f
        set(value) {
            field = value

            // Has no effect until a drawable is set. For example, progress -0.25 gives alpha (1 -
            // 0.5) * 255 = 127.5, truncated to 127, while placement clamps the value to 0, so a
            // fading indicator sits at the start.
            indicator?.let { indicator ->
                // Fully visible within [0, 1], fades in over [-0.5, 0], hidden otherwise
                indicator.alpha = if (value in 0.0f..1.0f) {
                    255
                } else if (value in -0.5f..0.0f) {
                    ((1.0f - (-value * 2.0f)) * 255).toInt()
                } else {
                    0
                }
                // Only the main-axis position depends on progress, so the cross-axis centering
                // done in updateIndicatorPos is left as is.
                if (orientation == LinearLayoutCompat.VERTICAL) {
                    setIndicatorPosVertical(height, indicator, Int.MIN_VALUE)
                } else {
                    setIndicatorPosHorizontal(width, indicator, Int.MIN_VALUE)
                }
                invalidate()
            }
        }

    /**
     * The attributes are read before any size callback, and the TypedArray is recycled even if
     * reading throws.
     */
    init {
        val obtainedStyledAttributes =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.FlowPhaseIndicator,
                defStyleAttr,
                defStyleRes
            )
        try {
            setIndicator(
                obtainedStyledAttributes.getDrawable(
                    R.styleable.FlowPhaseIndicator_indicator
                )
            )
            orientation = obtainedStyledAttributes.getInteger(
                R.styleable.FlowPhaseIndicator_android_orientation, 0
            )
        } finally {
            obtainedStyledAttributes.recycle()
        }
        wasRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    /**
     * The old drawable is detached only when it is a different object. The new one is attached
     * and, on API 23 and later, given this view's layout direction.
     */
    private fun setIndicator(drawable: Drawable?) {
        var needUpdate = false
        val oldIndicator = indicator
        oldIndicator?.let { indicator ->
            if (indicator !== drawable) {
                indicator.callback = null
                needUpdate = true
            }
        }
        drawable?.let { indicator ->
            indicator.callback = this
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canResolveLayoutDirection()) {
                indicator.layoutDirection = layoutDirection
            }
            // Re-layout is requested only when an existing drawable is replaced by one of a
            // different intrinsic size, because onMeasure derives the height from it.
            if (oldIndicator != null && needUpdate && (indicator.intrinsicWidth != oldIndicator.intrinsicWidth || indicator.intrinsicHeight != oldIndicator.intrinsicHeight)) {
                requestLayout()
            }
        }
        indicator = drawable
        invalidate()
        // needUpdate stays false when there was no previous drawable, as on the call from init.
        // The first placement then waits for onSizeChanged, and state syncing waits for
        // drawableStateChanged.
        if (needUpdate) {
            updateIndicatorPos(width, height)
            drawable?.let {
                if (it.isStateful) {
                    it.state = drawableState
                }
            }
        }
    }

    /**
     * Without this, invalidations and scheduled frames coming from the indicator would be ignored.
     */
    override fun verifyDrawable(who: Drawable): Boolean =
        who === indicator || super.verifyDrawable(who)

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        indicator?.jumpToCurrentState()
    }

    /**
     * Redraws only when the drawable reports that its appearance changed for the new state.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        indicator?.let { indicator ->
            if (indicator.isStateful && indicator.setState(drawableState)) {
                invalidateDrawable(indicator)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateIndicatorPos(w, h)
    }

    /**
     * Centers the drawable across the cross axis and then places it along the main axis. Example:
     * horizontal, h = 50, top and bottom padding 5 each, intrinsic height 20 gives offsetY = (40 -
     * 20) / 2 = 10.
     */
    private fun updateIndicatorPos(w: Int, h: Int) {
        indicator.let { indicator ->
            if (orientation == LinearLayoutCompat.VERTICAL) {
                val offsetX =
                    (((w - paddingLeft) - paddingRight) - (indicator?.intrinsicWidth
                        ?: 0)) / 2
                indicator?.let { setIndicatorPosVertical(h, it, offsetX) }
            } else {
                val offsetY =
                    (((h - paddingTop) - paddingBottom) - (indicator?.intrinsicHeight
                        ?: 0)) / 2
                indicator?.let { setIndicatorPosHorizontal(w, it, offsetY) }
            }
        }
    }

    // Int.MIN_VALUE as the cross-axis offset keeps the indicator's current cross-axis bounds
    private fun setIndicatorPosHorizontal(w: Int, indicator: Drawable, top: Int) {
        // Example: w = 200, left and right padding 10 each, intrinsic width 20 gives content 180
        // and travel 160. Progress 0.5 gives 80.5, truncated to 80, so the bounds span 80..100. In
        // RTL, progress 0.25 becomes 0.75 and lands at 120.
        val contentWidth = (w - paddingLeft) - paddingRight
        val intrinsicWidth = indicator.intrinsicWidth
        val indicatorTop = if (top == Int.MIN_VALUE) indicator.bounds.top else top
        val bottom = if (top == Int.MIN_VALUE) indicator.bounds.bottom else top + indicator.intrinsicHeight
        val travel = contentWidth - intrinsicWidth
        // Clamped to [0, 1], so the drawable stays within the travel even while progress is in the
        // fade-in range.
        val clampedProgress = when {
            progress.compareTo(0f) < 0 -> 0f
            progress.compareTo(1f) > 0 -> 1f
            else -> progress
        }
        val interpolatedProgress = if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) 1 - clampedProgress else clampedProgress
        val locatedIndicatorPos = ((travel * interpolatedProgress) + 0.5f).toInt()
        indicator.setBounds(locatedIndicatorPos, indicatorTop, intrinsicWidth + locatedIndicatorPos, bottom)
    }

    /**
     * Vertical placement ignores layout direction. Progress 0 is the top of the content area.
     */
    private fun setIndicatorPosVertical(h: Int, indicator: Drawable, offsetX: Int) {
        val contentHeight = (h - paddingTop) - paddingBottom
        val intrinsicWidth = indicator.intrinsicWidth
        val intrinsicHeight = indicator.intrinsicHeight
        val left = if (offsetX == Int.MIN_VALUE) indicator.bounds.left else offsetX
        val right = if (offsetX == Int.MIN_VALUE) indicator.bounds.right else left + intrinsicWidth
        val travel = contentHeight - intrinsicHeight
        val clampedProgress = when {
            progress.compareTo(0f) < 0 -> 0f
            progress.compareTo(1f) > 0 -> 1f
            else -> progress
        }
        val locatedIndicatorPos = ((travel * clampedProgress) + 0.5f).toInt()
        indicator.setBounds(left, locatedIndicatorPos, right, intrinsicHeight + locatedIndicatorPos)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawIndicator(canvas)
    }

    /**
     * Bounds are content-relative, so the canvas is shifted by the padding and restored to its
     * saved count afterwards.
     */
    private fun drawIndicator(canvas: Canvas) {
        indicator?.let {
            val save = canvas.save()
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            it.draw(canvas)
            canvas.restoreToCount(save)
        }
    }

    /**
     * Width asks only for the padding, so the real width comes from the parent's spec. Height is
     * the drawable's intrinsic height plus vertical padding, or just the padding when there is no
     * drawable.
     */
    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val intrinsicHeight = indicator?.intrinsicHeight ?: 0
        setMeasuredDimension(
            resolveSizeAndState(
                paddingLeft + paddingRight + 0,
                widthMeasureSpec,
                0
            ),
            resolveSizeAndState(
                intrinsicHeight + paddingTop + paddingBottom,
                heightMeasureSpec,
                0
            )
        )
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        val isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
        if (wasRtl != isRtl) {
            wasRtl = isRtl
            indicator?.let {
                // 1 is LinearLayoutCompat.VERTICAL. The vertical position does not depend on
                // direction but is recomputed anyway.
                if (orientation == 1) {
                    setIndicatorPosVertical(height, it, Int.MIN_VALUE)
                } else {
                    setIndicatorPosHorizontal(width, it, Int.MIN_VALUE)
                }
                invalidate()
            }
        }
    }
}
