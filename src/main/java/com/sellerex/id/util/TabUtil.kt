/*
 * Builds and drives rows of tab buttons: it shows, hides and styles them from a list of TabData,
 * marks which one is selected, and plays a short hop on a tab's left and right icons.
 * initTabButtons wires touch handling and, when a ViewPager is given, a listener that calls
 * setTabButtonSelection on every page change. updateTabButtons and setTabButtonSelection both end
 * in updateTabButtonIcons, which reads each view's activated flag, so the selection must be set
 * before icons can choose active or disabled keys. The single-tab and sub-page helpers set up a
 * lone button with no pager.
 */
package com.sellerex.id.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.viewpager.widget.ViewPager

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.SubPageTabLayout

/**
 * Length in ms of one icon hop. The up phase takes 3/5 of it (120 ms) and the down phase 2/5 (80
 * ms), and the start delays are also fractions of it.
 */
private const val jumpAnimationDuration = 200

internal fun initSingleTabButton(
    tabButton: View?,
    titleKey: String,
    leftIconKey: String,
    rightIconKey: String
) {
    if (tabButton == null) return

    tabButton.setBackgroundResource(R.drawable.tab_button_single)
    tabButton.findViewById<RelativeLayout>(R.id.tab_icon).setBackgroundResource(R.drawable.tab_icon_shadows)
    tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).setSrcKey(leftIconKey)
    tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right).setSrcKey(rightIconKey)
    tabButton.findViewById<TextView>(R.id.tab_title).setTextKey(titleKey)
    // ACTION_DOWN returns true so the view keeps getting the gesture and sees ACTION_UP. This only
    // plays the sound and the hop; it changes no selection state.
    tabButton.setOnTouchListener { _, ev ->
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> true
            MotionEvent.ACTION_UP -> {
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)

                jumpIcons(
                    tabButton.findViewById(R.id.tab_icon_left),
                    tabButton.findViewById(R.id.tab_icon_right)
                )

                true
            }
            else -> false
        }
    }
}

internal fun initSingleSubPageTabButton(
    view: View?,
    titleKey: String,
    vararg replacements: Pair<String, String>
) {
    val subPageTabLayout = view as? SubPageTabLayout ?: return

    // The layout gets its title and replacements through these lambdas. The vararg is turned into
    // a new map on each call.
    subPageTabLayout.getTitleKey = { titleKey }
    subPageTabLayout.getTitleReplacements = { replacements.toMap() }
    subPageTabLayout.setupWithNoViewPager()
}

internal fun initTabButtons(
    context: Context?,
    tabViews: List<View>,
    tabData: () -> List<TabData>,
    tabPager: ViewPager?,
    onClick: ((View, Int) -> Unit)? = null
) {
    if (context == null) return

    if (tabPager != null) {
        tabPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Last scroll state the pager reported. onPageSelected uses it so the sound and hop
            // happen only when a page is chosen while the pager is SETTLING; any other selection
            // just updates the buttons.
            private var scrollState: Int = ViewPager.SCROLL_STATE_IDLE

            override fun onPageSelected(position: Int) {
                when (scrollState) {
                    ViewPager.SCROLL_STATE_SETTLING -> {
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)

                        // tabData is invoked on each page change, so the current list is used
                        // rather than one captured at setup.
                        setTabButtonSelection(context, tabViews, tabData(), position, animated = true)
                    }
                    else -> {
                        setTabButtonSelection(context, tabViews, tabData(), position)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
            }
        })
    }

    // Touching a tab does not move the pager itself; the caller's onClick gets the tab and its
    // index on ACTION_UP. If onClick is null, touches are still consumed.
    tabViews.forEachIndexed { index, tabView ->
        tabView.setOnTouchListener { _, ev ->
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> true
                MotionEvent.ACTION_UP -> {
                    onClick?.invoke(tabView, index)
                    true
                }
                else -> false
            }
        }
    }
}

internal fun updateTabButtons(context: Context?, tabViews: List<View>, tabData: List<TabData>) {
    if (context == null) return

    // Views past the data size are hidden. For example, with 4 views and 3 TabData entries, index
    // 3 becomes GONE.
    val tabCount = tabData.size
    tabViews.forEachIndexed { index, tabView ->
        if (index < tabCount) {
            tabView.visibility = View.VISIBLE

            tabData.getOrNull(index)?.titleKey?.let { titleKey ->
                tabView.findViewById<TextView>(R.id.tab_title).setTextKey(titleKey)
            }

            // In mobile landscape the button background is left as it is.
            if (!context.resources.isMobileLandscape) {
                tabView.setBackgroundResource(
                    when {
                        // For tabCount 3, index 0 gets start, 1 gets middle and 2 gets end; a
                        // single tab gets the single shape.
                        tabCount == 1 -> R.drawable.tab_button_single
                        index == 0 -> R.drawable.tab_button_start
                        index == tabCount - 1 -> R.drawable.tab_button_end
                        else -> R.drawable.tab_button_middle
                    }
                )
            }
        } else {
            tabView.visibility = View.GONE
        }
    }

    updateTabButtonIcons(tabViews, tabData)
}

/**
 * Exactly the view at selection becomes activated. A selection outside the list leaves none
 * activated. With animated set, only the selected tab hops.
 */
internal fun setTabButtonSelection(
    context: Context?,
    tabViews: List<View>,
    tabData: List<TabData>,
    selection: Int,
    animated: Boolean = false
) {
    if (context == null) return

    tabViews.forEachIndexed { index, tabView ->
        tabView.isActivated = index == selection

        if (index == selection && animated) {
            jumpIcons(
                tabView.findViewById(R.id.tab_icon_left),
                tabView.findViewById(R.id.tab_icon_right)
            )
        }
    }

    updateTabButtonIcons(tabViews, tabData)
}

/**
 * The active tab gets its active icon keys, the shadow background and a black title. The others
 * get disabled keys, no icon background and a gray60 title. A null key leaves the current image in
 * place, and views past tabCount are not touched.
 */
private fun updateTabButtonIcons(tabViews: List<View>, tabData: List<TabData>) {
    val tabCount = tabData.size
    tabViews.forEachIndexed { index, tabView ->
        if (index < tabCount) {
            if (tabView.isActivated) {
                tabData.getOrNull(index)?.leftIconKey?.let { leftIconActiveKey ->
                    tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                        .setSrcKey(leftIconActiveKey)
                }
                tabData.getOrNull(index)?.rightIconKey?.let { rightIconActiveKey ->
                    tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                        .setSrcKey(rightIconActiveKey)
                }

                tabView.findViewById<RelativeLayout>(R.id.tab_icon)
                    .setBackgroundResource(R.drawable.tab_icon_shadows)

                tabView.findViewById<TextView>(R.id.tab_title)
                    .setTextColor(ContextCompat.getColor(tabView.context, R.color.black))
            } else {
                tabData.getOrNull(index)?.leftIconDisabledKey?.let { leftIconDisabledKey ->
                    tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                        .setSrcKey(leftIconDisabledKey)
                }
                tabData.getOrNull(index)?.rightIconDisabledKey?.let { rightIconDisabledKey ->
                    tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                        .setSrcKey(rightIconDisabledKey)
                }

                ViewCompat.setBackground(tabView.findViewById<RelativeLayout>(R.id.tab_icon), null)

                tabView.findViewById<TextView>(R.id.tab_title)
                    .setTextColor(ContextCompat.getColor(tabView.context, R.color.gray60))
            }
        }
    }
}

/**
 * The right icon starts 40 ms (200/5) after the left, and the whole set waits 20 ms (200/10). So
 * the pair ends about 260 ms after start.
 */
internal fun jumpIcons(leftIcon: ImageView, rightIcon: ImageView, jumpHeight: Int = 13) {
    val animatorSet = AnimatorSet()
    val leftAnimatorSet = leftIcon.getUpAndDownAnimator(jumpHeight)
    val rightAnimatorSet = rightIcon.getUpAndDownAnimator(jumpHeight)

    rightAnimatorSet.startDelay = (jumpAnimationDuration / 5).toLong()

    animatorSet.playTogether(leftAnimatorSet, rightAnimatorSet)
    animatorSet.startDelay = (jumpAnimationDuration / 10).toLong()
    animatorSet.start()
}

/**
 * Same hop and 20 ms delay as jumpIcons, but for one icon.
 */
internal fun jumpIcon(icon: ImageView, jumpHeight: Int = 13) {
    val animatorSet = icon.getUpAndDownAnimator(jumpHeight)
    animatorSet.startDelay = (jumpAnimationDuration / 10).toLong()
    animatorSet.start()
}

private fun ImageView.getUpAndDownAnimator(height: Int): Animator {
    // One-value ofFloat animates from the current translationY up to -height, converted by getDp.
    // It then comes back down to 0, with the two phases played one after the other.
    val upAnimator = ObjectAnimator.ofFloat(this, "translationY", getDp(-height)).apply {
        interpolator = PathInterpolatorCompat.create(0.35f, 0.1f, 0.35f, 1f)
        duration = (3 * jumpAnimationDuration / 5).toLong()
    }
    val downAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f).apply {
        interpolator = PathInterpolatorCompat.create(0.85f, 0f, 0.5f, 1f)
        duration = (2 * jumpAnimationDuration / 5).toLong()
    }
    return AnimatorSet().apply {
        playSequentially(upAnimator, downAnimator)
    }
}
