/*
 * Builds the close animation: it starts the back stack's exit animation at once, then returns an
 * AnimatorSet that slides the panel away while fading the dimmer from 1 to 0, and finishes the
 * activity when the set ends. Nothing but animateExit runs until the caller starts the set.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut

class DismissAnimatorProvider(private val mainActivity: MainActivity) : () -> AnimatorSet {
    override fun invoke(): AnimatorSet {
        mainActivity.backStack.animateExit()

        // Landscape or tablet-like screens slide the panel right by its width; others slide it
        // down by its height, both read when the set is built.
        val panelAnimator = if (mainActivity.resources.isLandscape || mainActivity.resources.isSortOfATablet) {
            ObjectAnimator.ofFloat(
                mainActivity.findViewById<FrameLayout>(R.id.panel),
                "translationX",
                0f,
                mainActivity.findViewById<FrameLayout>(R.id.panel).width.toFloat()
            )
                .apply {
                    interpolator = bezierEaseOut
                }
        } else {
            ObjectAnimator.ofFloat(
                mainActivity.findViewById<FrameLayout>(R.id.panel),
                "translationY",
                0f,
                mainActivity.findViewById<FrameLayout>(R.id.panel).height.toFloat()
            )
                .apply {
                    interpolator = bezierEaseOut
                }
        }

        val dimmerAnimator = ObjectAnimator.ofFloat(mainActivity.findViewById<View>(R.id.dimmer), "alpha", 1f, 0f)

        return AnimatorSet().apply {
            // Landscape and tablet take 500 ms, portrait phones 300 ms; set on the AnimatorSet,
            // this duration applies to both children.
            duration = if (mainActivity.resources.isLandscape || mainActivity.resources.isSortOfATablet) {
                500
            } else {
                300
            }
            playTogether(panelAnimator, dimmerAnimator)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}

                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator) {
                    mainActivity.finish()
                }

                override fun onAnimationCancel(animation: Animator?) {}
            })
        }
    }
}
