/*
 * A FrameLayout that reveals its content by clipping its measured height to a fraction between 0
 * and 1. setExpanded either jumps straight to 0 or 1 or runs a ValueAnimator whose updates feed
 * setExpansion. setExpansion derives the state, visibility and listener call and requests a new
 * layout, after which onMeasure applies the fraction. ExpansionListener moves the state to its
 * in-progress value at start and snaps to the final state at the end, unless the animation was
 * canceled. Saved state keeps only the target end, 0 or 1.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.constants.bezierEaseInOut
import kotlin.math.roundToInt

class ExpandableFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    companion object {
        private const val KEY_SUPER_STATE = "super_state"
        private const val KEY_EXPANSION_FRACTION = "expansionFraction"
    }

    /**
     * The set of possible states of the expandable layout
     */
    enum class State {
        COLLAPSED,
        COLLAPSING,
        EXPANDING,
        EXPANDED
    }

    /**
     * The current state of the expandable layout
     */
    var state = State.COLLAPSED
        private set

    /**
     * The current expansion fraction, between 0.0 and 1.0, where 0.0 represents
     * collapsed state, and 1.0 represents expanded state.
     */
    var expansionFraction = 0.0f
        private set

    private var listener: ((fraction: Float, state: State) -> Unit)? = null

    private var animator: Animator? = null

    init {
        // In layout previews the content is shown fully expanded.
        if (isInEditMode) {
            setExpanded(true, animate = false)
        }
    }

    /**
     * @return true if the view is expanded or currently expanding
     */
    fun isExpanded(): Boolean {
        return state == State.EXPANDING || state == State.EXPANDED
    }

    /**
     * Expands or collapses view with animation
     *
     * @param expanded True to expand, false to collapse
     */
    fun setExpanded(expanded: Boolean) {
        setExpanded(expanded, true)
    }

    /**
     * @return Returns non-null bundle with parcelable content
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()

        val state = Bundle()
        // Snaps a mid-animation fraction to the end the layout is heading for, so restore never
        // lands half-open.
        expansionFraction = if (isExpanded()) 1f else 0f
        state.putFloat(KEY_EXPANSION_FRACTION, expansionFraction)
        state.putParcelable(KEY_SUPER_STATE, superState)

        return state
    }

    override fun onRestoreInstanceState(parcelable: Parcelable) {
        val state = parcelable as Bundle
        expansionFraction = state.getFloat(KEY_EXPANSION_FRACTION)
        // Any fraction other than exactly 1 restores as COLLAPSED.
        this.state = if (expansionFraction == 1f) State.EXPANDED else State.COLLAPSED

        super.onRestoreInstanceState(state.getParcelable(KEY_SUPER_STATE))
    }

    /**
     * Overridden onMeasure to change dimensions during expansion animation
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        val measuredHeight = measuredHeight

        // Stays GONE only when the fraction is zero and the content measured zero height as well.
        if (expansionFraction == 0f && measuredHeight == 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }

        // For example, a full height of 200 with fraction 0.25 gives extraHeight 200 - 50 = 150,
        // so the view measures 50 tall.
        val extraHeight = measuredHeight - (measuredHeight * expansionFraction).roundToInt()

        setMeasuredDimension(width, measuredHeight - extraHeight)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Ending the animation jumps it to its target, so the end-of-animation snap sets the
        // final state and fraction.
        animator?.end()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Similar to [setExpanded], but toggles the state to be opposite to the current one;
     */
    fun toggle(animate: Boolean = true) {
        setExpanded(!isExpanded(), animate)
    }

    fun setExpanded(targetExpansion: Boolean, animate: Boolean) {
        // An expand request while already EXPANDING is ignored, since isExpanded counts
        // in-progress states.
        if (targetExpansion == isExpanded()) {
            return
        }

        // Cancelling fires the old listener's onAnimationCancel, whose flag stops its end-snap
        // from overriding the new animation. The new animation starts from the current fraction,
        // so a reversal is smooth.
        animator?.cancel()
        animator = null
        if (animate) {
            val animator = ValueAnimator.ofFloat(expansionFraction, (if (targetExpansion) 1f else 0f)).also {
                it.interpolator = bezierEaseInOut
                it.duration = 300
                it.addUpdateListener { animation -> setExpansion(animation.animatedValue as Float) }
                it.addListener(ExpansionListener(if (targetExpansion) 1 else 0))
                it.start()
            }
            this.animator = animator
        } else {
            setExpansion(if (targetExpansion) 1f else 0f)
        }
    }

    fun setOnStateChangeListener(listener: (fraction: Float, state: State) -> Unit) {
        this.listener = listener
    }

    private fun setExpansion(expansionFraction: Float) {
        // Repeated values return early, so the listener is not called twice for the same fraction.
        if (this.expansionFraction == expansionFraction) {
            return
        }

        val delta = expansionFraction - this.expansionFraction

        // Endpoints fix the state; otherwise the sign of the change decides, so a move from 0.4 to
        // 0.3 gives COLLAPSING.
        if (0f == expansionFraction) {
            state = State.COLLAPSED
        } else if (1f == expansionFraction) {
            state = State.EXPANDED
        } else if (delta < 0f) {
            state = State.COLLAPSING
        } else if (delta > 0f) {
            state = State.EXPANDING
        }

        visibility = if (state == State.COLLAPSED) View.GONE else View.VISIBLE

        this.expansionFraction = expansionFraction
        // Triggers onMeasure so the new fraction reaches the measured height.
        requestLayout()

        listener?.also { it(expansionFraction, state) }
    }

    private inner class ExpansionListener(private val targetExpansion: Int) : Animator.AnimatorListener {
        private var canceled = false

        override fun onAnimationStart(animation: Animator) {
            // Runs on start(), before the first update, so isExpanded reflects the new target at
            // once.
            state = if (targetExpansion == 0) State.COLLAPSING else State.EXPANDING
        }

        override fun onAnimationEnd(animation: Animator) {
            if (!canceled) {
                state = if (targetExpansion == 0) State.COLLAPSED else State.EXPANDED
                // The state is set directly because, if the last update already reached the
                // target, setExpansion returns early and neither the state nor the listener would
                // change.
                setExpansion(targetExpansion.toFloat())
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            canceled = true
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }
}
