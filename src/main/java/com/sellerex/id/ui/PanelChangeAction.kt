/*
 * Reacts to a panel change by restyling the head background from the back stack's top entry and
 * animating the layout toward the activity's current targets. On tablet-like screens a full-screen
 * animator blends the panel width; every call then drives a 350 ms size animator that blends
 * margins, head size and corner radius from their values at the moment of the call. Each animator
 * already running on the activity is cancelled before its replacement starts, so a quick second
 * change picks up from mid-animation values. The listener classes hold the start values and read
 * targets from the activity on each frame.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.view.RootFrameLayout
import kotlin.math.roundToInt

class PanelChangeAction(internal val mainActivity: MainActivity) : (FrameLayout) -> Unit {

    override fun invoke(newPanel: FrameLayout) {
        // The top back-stack entry sets the head style; with an empty stack the icon rain is off
        // and the blue gradient on.
        val preferredPanelSize = mainActivity.backStack.peek()

        mainActivity.headBackground.apply {
            iconRainAnimating = (
                mainActivity.areSystemAnimationsEnabled && preferredPanelSize?.shouldHeadShowIconRain(mainActivity) ?: false
            )
            setShowBlueGradient(
                preferredPanelSize?.shouldHeadShowBlueGradient(mainActivity) ?: true,
                true
            )
            setBackgroundImageSrcKey(
                preferredPanelSize?.headBackgroundImageSrcKey(mainActivity),
                true
            )
        }

        if (mainActivity.resources.isSortOfATablet) {
            val panelWidth = mainActivity.findViewById<FrameLayout>(R.id.panel).width

            // Full-width entries grow to the root layout's width; others use the fixed tablet
            // width dimension.
            val newTabletPanelWidth = if (preferredPanelSize?.isFullWidthOnTablet == true) {
                mainActivity.findViewById<RootFrameLayout>(R.id.root_layout).width
            } else {
                mainActivity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
            }

            // Cancel and clear the previous width animation so two animators never write the panel
            // width at once.
            mainActivity.fullScreenAnimator = mainActivity.fullScreenAnimator?.run {
                cancel()
                null
            }
            mainActivity.fullScreenAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener(FullScreenUpdateListener(this, this@PanelChangeAction, panelWidth, newTabletPanelWidth))
                start()
            }
        }

        mainActivity.panelSizeAnimator = mainActivity.panelSizeAnimator?.run {
            cancel()
            null
        }
        mainActivity.panelSizeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350
            interpolator = bezierEaseInOut

            // Mobile landscape animates left margin and head width; other layouts animate top
            // margin, corner radius and head height.
            if (mainActivity.resources.isMobileLandscape) {
                val oldPanelLeftMargin = mainActivity.findViewById<FrameLayout>(R.id.panel).getMarginLayoutParams()?.leftMargin ?: 0
                // Skipped when the margin already matches the target, avoiding needless layout
                // requests.
                if (oldPanelLeftMargin != mainActivity.panelLeftMargin) {
                    addUpdateListener(
                        PanelLeftMarginUpdateListener(this, oldPanelLeftMargin, this@PanelChangeAction)
                    )
                }

                val oldHeadWidth = mainActivity.findViewById<FrameLayout>(R.id.head).width
                addUpdateListener(HeadWidthUpdateListener(this, oldHeadWidth, this@PanelChangeAction))
            } else {
                val oldPanelTopMargin = mainActivity.findViewById<FrameLayout>(R.id.panel).getMarginLayoutParams()?.topMargin ?: 0
                val oldHeadCornerRadius = mainActivity.headBackground.cornerRadius

                // Either a changed top margin or a changed corner radius needs this listener,
                // since it updates both.
                if (oldPanelTopMargin != mainActivity.panelTopMargin || oldHeadCornerRadius != mainActivity.headCornerRadius) {
                    addUpdateListener(
                        PanelTopMarginUpdateListener(
                            this,
                            oldPanelTopMargin,
                            oldHeadCornerRadius,
                            this@PanelChangeAction
                        )
                    )
                }

                val oldHeadHeight = mainActivity.findViewById<FrameLayout>(R.id.head).height

                // Reads headHeight each frame and leaves the head alone while it is null; with old
                // 200, target 120 and fraction 0.5 the height is 160.
                addUpdateListener {
                    mainActivity.headHeight?.let { newHeadHeight ->
                        mainActivity.findViewById<FrameLayout>(R.id.head).layoutParams.height =
                            (oldHeadHeight + (newHeadHeight - oldHeadHeight) * animatedFraction).roundToInt()
                        mainActivity.findViewById<FrameLayout>(R.id.head).requestLayout()
                    }
                }
            }

            start()
        }
    }
}

/**
 * The update listeners below blend a value linearly from where it was when the change started to
 * the target mainActivity holds now. With old 100, target 300 and fraction 0.25 the value is 150.
 */
private fun blend(from: Int, to: Int, fraction: Float) = (from + (to - from) * fraction).roundToInt()

/**
 * Blends the panel width between the two widths captured when the tablet animation started.
 */
internal class FullScreenUpdateListener(
    private val animator: ValueAnimator,
    private val action: PanelChangeAction,
    private val oldPanelWidth: Int,
    private val newPanelWidth: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val panel = action.mainActivity.findViewById<FrameLayout>(R.id.panel)
        // Uses the fraction of the animator it was built with rather than the argument; here both
        // are the same object.
        panel.layoutParams.width = blend(oldPanelWidth, newPanelWidth, animator.animatedFraction)
        panel.requestLayout()
    }
}

/**
 * Blends the panel's left margin toward the activity's panelLeftMargin, read fresh each frame so a
 * target change mid-animation is followed.
 */
internal class PanelLeftMarginUpdateListener(
    private val animator: ValueAnimator,
    private val oldPanelLeftMargin: Int,
    private val action: PanelChangeAction
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val panel = action.mainActivity.findViewById<FrameLayout>(R.id.panel)
        // If the panel has no margin layout params the margin is left unchanged, but layout is
        // still requested.
        panel.marginLayoutParams?.leftMargin = blend(oldPanelLeftMargin, action.mainActivity.panelLeftMargin, animator.animatedFraction)
        panel.requestLayout()
    }
}

/**
 * Nothing changes while headWidth is null.
 */
internal class HeadWidthUpdateListener(
    private val animator: ValueAnimator,
    private val oldHeadWidth: Int,
    private val action: PanelChangeAction
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        action.mainActivity.headWidth?.let { newHeadWidth ->
            val head = action.mainActivity.findViewById<FrameLayout>(R.id.head)
            head.layoutParams.width = blend(oldHeadWidth, newHeadWidth, animator.animatedFraction)
            head.requestLayout()
        }
    }
}

/**
 * Blends the head corner radius together with the panel top margin.
 */
internal class PanelTopMarginUpdateListener(
    private val animator: ValueAnimator,
    private val oldPanelTopMargin: Int,
    private val oldHeadCornerRadius: Float,
    private val action: PanelChangeAction
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val mainActivity = action.mainActivity
        val fraction = animator.animatedFraction
        val panel = mainActivity.findViewById<FrameLayout>(R.id.panel)
        panel.marginLayoutParams?.topMargin = blend(oldPanelTopMargin, mainActivity.panelTopMargin, fraction)
        // The radius is a Float and is blended without rounding: old 0, target 24, fraction 0.5
        // gives 12.
        mainActivity.headBackground.cornerRadius = oldHeadCornerRadius + (mainActivity.headCornerRadius - oldHeadCornerRadius) * fraction
        panel.requestLayout()
    }
}
