/*
 * Draws an icon that makes one hop over a shadow, squashing and stretching as it goes, and can
 * swap to a second drawable partway through. The layout stacks a ProgressBarIconShadow under an
 * ImageView. onMeasure works out every animation endpoint from the measured size, scaled against a
 * 34 by 110 reference, so the animators hold usable values only after a measure pass.
 * getAnimatorSet then combines the hop, the two scale pulses and an optional drawable swap into
 * one set. Update listeners on each hop step fade the shadow out as the image rises, and
 * setImageDrawable makes the hidden shadow visible.
 */
package com.sellerex.id.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.animation.PathInterpolatorCompat
import com.sellerex.id.constants.bezierEaseInOut

internal class ProgressBarIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Added after the shadow in init, so the image draws on top of it.
     */
    private val imageView = ImageView(context, attrs, defStyleAttr)
    /**
     * Starts fully transparent, so nothing shows until setImageDrawable or updateShadowAlpha
     * raises its alpha.
     */
    private val shadowView = ProgressBarIconShadow(context, attrs, defStyleAttr).apply {
        alpha = 0f
    }

    /**
     * The start value here is this layout's own translationY at construction; onMeasure overwrites
     * both endpoints of squat, jump and land.
     */
    private val squat = ObjectAnimator.ofFloat(imageView, "translationY", translationY).apply {
        interpolator = PathInterpolatorCompat.create(0.50f, 0.00f, 0.65f, 1.00f)
        duration = 120
        addUpdateListener { updateShadowAlpha() }
    }
    private val jump = ObjectAnimator.ofFloat(imageView, "translationY", translationY).apply {
        interpolator = PathInterpolatorCompat.create(0.35f, 0.10f, 0.35f, 1.00f)
        duration = 480
        addUpdateListener { updateShadowAlpha() }
    }
    private val land = ObjectAnimator.ofFloat(imageView, "translationY", translationY).apply {
        interpolator = PathInterpolatorCompat.create(0.85f, 0.00f, 0.50f, 1.00f)
        duration = 360
        addUpdateListener { updateShadowAlpha() }
    }
    /**
     * The three steps run one after another for 120 + 480 + 360 = 960 ms, the same length as the
     * drawable-swap animator.
     */
    private val upAndDown = AnimatorSet().apply { playSequentially(squat, jump, land) }

    private val squashX = ObjectAnimator.ofFloat(imageView, "scaleX", scaleX).apply {
        interpolator = bezierEaseInOut
        duration = 120
    }
    private val extendX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f).apply {
        interpolator = bezierEaseInOut
        duration = 120
    }
    private val squashY = ObjectAnimator.ofFloat(imageView, "scaleY", scaleY).apply {
        interpolator = bezierEaseInOut
        duration = 120
    }
    private val extendY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f).apply {
        interpolator = bezierEaseInOut
        duration = 120
    }

    /**
     * Each pulse lasts 120 + 120 = 240 ms and runs alongside the start of the hop.
     */
    private val shrinkAndExpandX = AnimatorSet().apply { playSequentially(squashX, extendX) }
    private val shrinkAndExpandY = AnimatorSet().apply { playSequentially(squashY, extendY) }

    /**
     * Resting offset computed in onMeasure; land returns here, and shadow fading is measured from
     * here.
     */
    private var imageViewInitialTranslateY: Float = 0f

    private var alternateDrawable: Drawable? = null
    /**
     * Placeholder used until the first measure replaces it with half the scaled icon height.
     */
    private var shadowThreshold = 15f

    init {
        addView(shadowView)
        addView(imageView)
    }

    fun getAnimatorSet(): AnimatorSet {
        // Built only when an alternate drawable is set; a null result is dropped by listOfNotNull
        // below.
        val colorAnimator = alternateDrawable?.let { alternate ->
            val main = imageView.drawable
            // Shows the alternate drawable between 1/16 and 11/16 of the animation
            val colorAndAlphaEvaluator = TypeEvaluator<Drawable> { fraction, startValue, endValue ->
                if (fraction < 1f / 16f || fraction > 11f / 16f) {
                    // Over the linear 960 ms run the alternate shows from 60 ms to 660 ms; at
                    // fraction 0.5, for example, endValue is returned.
                    startValue
                } else {
                    endValue
                }
            }

            ValueAnimator.ofObject(colorAndAlphaEvaluator, main, alternate).apply {
                duration = 960
                interpolator = LinearInterpolator()
                addUpdateListener {
                    // Falls back to the drawable captured at build time if the animated value is
                    // not a Drawable.
                    imageView.setImageDrawable(it.animatedValue as? Drawable ?: main)
                }
            }
        }

        // Each call returns a new set, but the child animators are the same shared instances every
        // time.
        return AnimatorSet().apply {
            playTogether(listOfNotNull(upAndDown, shrinkAndExpandX, shrinkAndExpandY, colorAnimator))
        }
    }

    /**
     * Alpha falls as the image moves up past its resting offset. With a threshold of 15, rising
     * 7.5 gives alpha 0.5, and rising 15 or more gives 0.
     */
    private fun updateShadowAlpha() {
        val distanceMoved = imageView.translationY - imageViewInitialTranslateY
        shadowView.alpha = 1f - ((-distanceMoved) / shadowThreshold).coerceIn(0f, 1f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // At the reference size of 34 by 110 this gives expandedWidth 38, overlap 20, shadow
        // height 30 and distance 110 - 41 = 69.
        val expandedWidth = measuredWidth * 38f / defaultWidth
        val shadowBottomOverlap = measuredHeight * 20f / defaultHeight
        val desiredShadowHeight = measuredHeight * defaultIconHeight / defaultHeight
        val distanceFromTopToBottomOfShadow = measuredHeight - measuredHeight * 41f / defaultHeight

        // This equals -0.05 times the distance, so -3.45 at the reference size, a small lift above
        // the shadow.
        imageViewInitialTranslateY = distanceFromTopToBottomOfShadow * 0.95f - distanceFromTopToBottomOfShadow
        shadowThreshold = desiredShadowHeight * 0.5f

        imageView.translationY = imageViewInitialTranslateY
        // At the reference size the hop runs from -3.45 down to 5 (the squat), up to -69 + 30 =
        // -39, then back to -3.45.
        squat.setFloatValues(imageViewInitialTranslateY, (desiredShadowHeight - shadowBottomOverlap) / 2)
        jump.setFloatValues((desiredShadowHeight - shadowBottomOverlap) / 2, -distanceFromTopToBottomOfShadow + desiredShadowHeight)
        land.setFloatValues(-distanceFromTopToBottomOfShadow + desiredShadowHeight, imageViewInitialTranslateY)

        imageView.scaleX = 1f
        // The ratio reduces to 38 / 34, about 1.12, whatever the width; likewise the Y squash
        // reduces to 20 / 30, about 0.67, whatever the height.
        squashX.setFloatValues(1f, expandedWidth / measuredWidth)
        extendX.setFloatValues(expandedWidth / measuredWidth, 1f)
        imageView.scaleY = 1f
        squashY.setFloatValues(1f, shadowBottomOverlap / desiredShadowHeight)
        extendY.setFloatValues(shadowBottomOverlap / desiredShadowHeight, 1f)
    }

    fun setAlternateImageDrawable(drawable: Drawable?) {
        this.alternateDrawable = drawable
    }

    fun setImageDrawable(drawable: Drawable?) {
        // Makes the shadow fully visible; later hops then fade it through updateShadowAlpha.
        shadowView.alpha = 1f
        imageView.setImageDrawable(drawable)
    }

    companion object {
        const val defaultWidth = 34f
        const val defaultHeight = 110f
        const val defaultIconHeight = 30f
        const val duration = 1200L
        const val widthToHeightRatio = 0.3090909f
    }
}
