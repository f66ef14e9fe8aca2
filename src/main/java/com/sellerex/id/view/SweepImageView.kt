/*
 * Draws an icon masked to an app-icon shape, with a light sweep and a rotating edge glow drawn
 * over it. Three infinite 3-second animators are built once and then started together in a fresh
 * AnimatorSet whenever the view becomes attached and shown. The set is cancelled and dropped when
 * the view is detached or hidden. The animations field doubles as the running flag that keeps
 * start and stop from repeating.
 */
package com.sellerex.id.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setSrcKey
import kotlin.math.roundToInt

internal class SweepImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : MaskedFrameLayout(context, attrs, defStyleAttr) {

    private val imageView = ImageView(context)
    private val sweepImageView = ImageView(context)
    private val edgeGlowMask = MaskedFrameLayout(context)
    private val edgeGlowImageView = ImageView(context)
    /**
     * This size drives the sweep's travel, the glow's size and the sweep strip's size.
     */
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.connected_game_icon_size)
    /**
     * Moves the strip from -2.2 to +2.2 icon widths. For a 100 px icon that is -220 px to 220 px,
     * which starts and ends outside the mask.
     */
    private val sweep = ObjectAnimator.ofFloat(sweepImageView, "translationX", -iconSize * 2.2f, iconSize * 2.2f).apply {
        interpolator = LinearInterpolator()
        duration = 3_000
        repeatCount = ObjectAnimator.INFINITE
        repeatMode = ObjectAnimator.RESTART
    }
    /**
     * Squeezes the strip to 30% of its width during each pass.
     */
    private val narrow = ObjectAnimator.ofFloat(sweepImageView, "scaleX", 1f, 0.3f).apply {
        interpolator = LinearInterpolator()
        duration = 3_000
        repeatCount = ObjectAnimator.INFINITE
        repeatMode = ObjectAnimator.RESTART
    }
    /**
     * The four values become evenly spaced keyframes. The glow holds at 360° for about 1 s, turns
     * back to 0° over the next second, then holds for the last second.
     */
    private val edgeGlow = ObjectAnimator.ofFloat(edgeGlowImageView, "rotation", 360f, 360f, 0f, 0f).apply {
        interpolator = LinearInterpolator()
        duration = 3_000
        repeatCount = ObjectAnimator.INFINITE
        repeatMode = ObjectAnimator.RESTART
    }
    private var animations: AnimatorSet? = null

    init {
        setMaskKey("NewAppIcon.png")

        addView(imageView)
        imageView.setSrcKey("NewAppIcon.png")

        addView(edgeGlowMask)
        edgeGlowMask.setMaskKey("NewAppIcon_edge_glow_mask.png")
        // The glow is 1.3 icon widths, so 130 px for a 100 px icon. It is clipped by its own edge
        // mask.
        edgeGlowMask.addView(edgeGlowImageView, FrameLayout.LayoutParams((iconSize * 1.3).roundToInt(), (iconSize * 1.3).roundToInt(), Gravity.CENTER))
        edgeGlowImageView.setImageResource(R.drawable.new_game_edge_glow)

        sweepImageView.setImageResource(R.drawable.new_game_sweep)
        // The 20° tilt makes the horizontal sweep cross the icon diagonally.
        sweepImageView.rotation = 20f
        addView(sweepImageView, FrameLayout.LayoutParams(iconSize / 2, iconSize * 2, Gravity.CENTER))
    }

    /**
     * A new set is built each time because stopAnimating cancels and discards the previous one.
     */
    private fun startAnimating() {
        val animations = AnimatorSet().apply {
            playTogether(sweep, narrow, edgeGlow)
        }
        animations.start()
        this.animations = animations
    }

    private fun stopAnimating() {
        animations?.cancel()
        animations = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A view that is attached while hidden waits for onVisibilityChanged to start.
        if (animations == null && isShown) {
            startAnimating()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        stopAnimating()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        val animations = animations
        // Acts only when the running state disagrees with visibility, so repeated callbacks
        // neither restart nor double-cancel.
        if ((animations != null) != isShown) {
            if (isShown) {
                startAnimating()
            } else {
                stopAnimating()
            }
        }
    }
}
