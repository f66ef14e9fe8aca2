/*
 * Runs enter and exit animations for fragment views and slides a toolbar with scrolling content.
 * Each transition is started from the coordinator's startTransition deferred through
 * successUiWith. An enter request that arrives before the view exists is stored and replayed in
 * onViewCreated. animateOut returns a deferred that its animation listener completes when the
 * animation ends or is cancelled. Scroll listeners pass positions to updateToolbar, which clamps
 * the toolbar offset and derives the background alpha from it; that offset is saved to and
 * restored from the instance-state bundle.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.linear
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.estimatedScrollY
import com.sellerex.id.util.successUiWith
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

// afterLaidOut in plain form, with the fragment (not the view) as the block's receiver.
private fun afterLaidOut(view: View, block: () -> Unit) = view.afterLaidOut { block() }

/**
 * Subclasses provide the toolbar, scroll containers and background views by overriding the open
 * getters. These default to null or empty, and in that case the toolbar code registers and changes
 * nothing.
 */
@Suppress("LeakingThis")
abstract class BaseFragment : Fragment() {
    companion object {
        /**
         * Slides and the dimmer fade use this length. Fades use 175 ms, half of it, so a fadeIn
         * that waits 175 ms and then runs 175 ms ends at the same 350 ms mark.
         */
        const val TRANSITION_DURATION = 350L // ms
        /**
         * Written only when the offset is non-zero; reading it back defaults to 0.
         */
        internal const val TOOLBAR_TRANSLATION_Y_KEY = "toolbarTranslationY"
    }

    /**
     * In the base animateIn, NONE, ENTER and PAGE_CHANGED all just set the view's alpha to 1.
     */
    enum class EnterTransition { NONE, SLIDE_IN, FADE_IN, ENTER, PAGE_CHANGED }
    /**
     * EXIT has no case in the base animateOut, so there it starts nothing and leaves the result
     * deferred untouched.
     */
    enum class ExitTransition { SLIDE_OUT, FADE_OUT, EXIT }

    /**
     * Every enter and exit animation is started from this deferred; its value is ignored.
     */
    interface TransitionCoordinator {
        val startTransition: Deferred<*>
    }

    // toolbar
    protected open val toolbar: View? get() = null
    protected open val nestedScrollView: NestedScrollView? get() = null
    protected open val recyclerView: RecyclerView? get() = null
    /**
     * Holds the show-toolbar animation; updateToolbar cancels it so a scroll takes over from an
     * animation in progress.
     */
    private var toolbarAnimator: ValueAnimator? = null
    /**
     * The alpha last applied to the backgrounds, used as the start point of showToolbar's fade.
     */
    private var toolbarBackgroundAlpha = 1f
    protected open val toolbarBackgrounds: List<@JvmSuppressWildcards View> get() = emptyList()
    /**
     * Scroll distance in pixels over which the background alpha goes from 0 to 1. With the default
     * of 1, any scroll of one pixel or more makes it opaque.
     */
    protected open val toolbarBackgroundFadeInScrollDistance get() = 1f
    /**
     * Toolbar offset, kept between minus the toolbar height and 0; negative values move it up out
     * of sight.
     */
    internal var toolbarTranslationY = 0f

    // view lifecycle
    private var delayedEnterTransition: DelayedEnterTransition? = null
    /**
     * Completed with true after the current view is first laid out, or with false when that view
     * is destroyed. It is then replaced, so each view gets a fresh deferred.
     */
    var viewLaidOut = CompletableDeferred<Boolean>()
        private set

    /**
     * With a view, the animation is started now. Without one, the request is stored, and a later
     * call before the view exists overwrites the stored one.
     */
    fun animateIn(animation: EnterTransition, pushOperation: Boolean, coordinator: TransitionCoordinator) {
        val hasView = this.view != null
        if (hasView) {
            startAnimateIn(animation, pushOperation, coordinator.startTransition)
        } else {
            delayedEnterTransition =
                DelayedEnterTransition(animation, pushOperation, coordinator.startTransition)
        }
    }

    private fun startAnimateIn(animation: EnterTransition, pushOperation: Boolean, startTransition: Deferred<*>) {
        // The view is read again inside the block because it may be gone by the time the
        // transition starts; with no view, nothing runs.
        startTransition.successUiWith(this) { _, _ ->
            view?.let { animateIn(it, animation, pushOperation) }
        }
    }

    /**
     * Subclasses can override this. For SLIDE_IN, pushOperation chooses between entering over the
     * old screen (push) and coming back from underneath it (pop).
     */
    protected open fun animateIn(view: View, animation: EnterTransition, pushOperation: Boolean) {
        when (animation) {
            EnterTransition.SLIDE_IN -> if (pushOperation) {
                slideInPush(view)
            } else {
                slideInPop(view)
            }
            EnterTransition.FADE_IN -> fadeIn(view)
            EnterTransition.NONE -> view.alpha = 1f
            EnterTransition.ENTER -> view.alpha = 1f
            EnterTransition.PAGE_CHANGED -> view.alpha = 1f
        }
    }

    private fun slideInPush(view: View) {
        // The block waits for layout because the start offset needs the view's width. The isAdded
        // check drops the work if the fragment was detached in the meantime.
        afterLaidOut(view) {
            if (!isAdded) {
                return@afterLaidOut
            }
            // The dimmer is raised first and the view after it, so the view ends up above the
            // dimmer, which fades from 0 to 1 over the slide.
            getMainActivity(this)?.bodyDimmer?.let {
                it.visibility = View.VISIBLE
                it.bringToFront()
                it.alpha = 0f
                it.animate()
                    .setStartDelay(0)
                    .setDuration(TRANSITION_DURATION)
                    .setInterpolator(bezierEaseInOut)
                    .alpha(1f)
            }
            view.bringToFront()
            // In RTL the sign flips so the view enters from the other edge. For example, in LTR
            // with width 1080 the view starts at x = 1080, just off the right edge, and slides to
            // 0.
            val directionMultiplier = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1
            view.translationX = directionMultiplier * view.width.toFloat()
            view.alpha = 1f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation starts at 0, and the update listener raises it to 8 × fraction, so it
                // is 4 halfway through.
                view.elevation = 0f
            }
            val animator = view.animate()
                .setStartDelay(0)
                .setDuration(TRANSITION_DURATION)
                .setInterpolator(bezierEaseInOut)
                .translationX(0f)
                .setListener(object : AnimatorListenerAdapter() {

                    // onAnimationEnd is also called after a cancel, so the dimmer and elevation
                    // are only reset when the animation ran to its end
                    var wasCancelled = false

                    override fun onAnimationEnd(animation: Animator) {
                        if (!wasCancelled) {
                            getMainActivity(this@BaseFragment)?.bodyDimmer?.visibility = View.INVISIBLE
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Elevation is dropped back from 8 to 0, so the shadow shows only
                                // while the view slides.
                                view.elevation = 0f
                            }
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        wasCancelled = true
                    }
                })
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is an API 21 property, so the listener that drives it sits behind this
                // version check.
                animator.setUpdateListener { valueAnimator: ValueAnimator ->
                    valueAnimator.animatedFraction.let { fraction ->
                        view.elevation = 8f * fraction
                    }
                }
            }
            animator.start()
        }
    }

    private fun slideInPop(view: View) {
        afterLaidOut(view) {
            if (!isAdded) {
                return@afterLaidOut
            }
            val directionMultiplier = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1
            // An offset is set only when the view is at rest. A view left at -540 (width 1080) by
            // slideOutPush resumes from there rather than jumping.
            if (view.translationX == 0f) {
                view.translationX = -0.5f * directionMultiplier * view.width.toFloat()
            }
            view.alpha = 1f
            val animator = view.animate()
                .setStartDelay(0)
                .setDuration(TRANSITION_DURATION)
                .setInterpolator(bezierEaseInOut)
                .translationX(0f)
                .setListener(null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animator.setUpdateListener(null)
            }
            animator.start()
        }
    }

    private fun fadeIn(view: View) {
        afterLaidOut(view) {
            if (!isAdded) {
                return@afterLaidOut
            }
            // Alpha starts at the 0 set in onViewCreated. The 175 ms delay lets an outgoing 175 ms
            // fadeOut finish before this fade begins.
            val animator = view.animate()
                .setStartDelay(175L)
                .setDuration(175L)
                .setInterpolator(linear)
                .alpha(1f)
                .setListener(null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animator.setUpdateListener(null)
            }
            animator.start()
        }
    }

    /**
     * The deferred completes with true when the animation ends, or exceptionally with a
     * CancellationException if the animation is cancelled. It fails with NoViewException if the
     * view is gone when the transition starts.
     */
    fun animateOut(
        animation: ExitTransition,
        pushOperation: Boolean,
        coordinator: TransitionCoordinator
    ): Deferred<Boolean> {
        val taskComplete = CompletableDeferred<Boolean>()
        coordinator.startTransition.successUiWith(this) { _, _ ->
            view?.let {
                animateOut(it, animation, pushOperation, taskComplete)
            } ?: taskComplete.completeExceptionally(NoViewException())
        }
        return taskComplete
    }

    /**
     * Each branch passes result to its animation, whose listener completes it.
     */
    protected open fun animateOut(
        view: View, animation: ExitTransition,
        pushOperation: Boolean, result: CompletableDeferred<Boolean>
    ) {
        when (animation) {
            ExitTransition.SLIDE_OUT -> if (pushOperation) {
                slideOutPush(view, result)
            } else {
                slideOutPop(view, result)
            }
            ExitTransition.FADE_OUT -> fadeOut(view, result)
            else -> {}
        }
    }

    private fun slideOutPush(
        view: View,
        taskComplete: CompletableDeferred<Boolean>
    ) {
        // On push, the old view moves half its width the other way while the new one enters over
        // it. With width 1080 in LTR it ends at -540.
        val directionMultiplier = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1
        val animator = view.animate()
            .setStartDelay(0)
            .setDuration(TRANSITION_DURATION)
            .setInterpolator(bezierEaseInOut)
            .translationX(-0.5f * directionMultiplier * view.width.toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // After a cancel, onAnimationEnd also runs; calling complete(true) then leaves
                    // the earlier exceptional result in place.
                    try {
                        taskComplete.complete(true)
                    } catch (e: IllegalStateException) {
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    // This is the JVM CancellationException, which coroutines treat as
                    // cancellation, so the deferred ends cancelled and awaiting it throws.
                    taskComplete.completeExceptionally(CancellationException())
                }
            })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.setUpdateListener(null)
        }
        animator.start()
    }

    private fun slideOutPop(
        view: View,
        taskComplete: CompletableDeferred<Boolean>
    ) {
        // On pop, the dimmer fades from 1 to 0 to uncover the screen underneath. Alpha is set to 1
        // only if the dimmer was fully clear, so a fade already in progress carries on from its
        // current value.
        getMainActivity(this)?.bodyDimmer?.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
            if (it.alpha == 0f) {
                it.alpha = 1f
            }
            it.animate()
                .setStartDelay(0)
                .setDuration(TRANSITION_DURATION)
                .setInterpolator(bezierEaseInOut)
                .alpha(0f)
        }
        view.bringToFront()
        // Elevation goes to 8 only from 0. The update listener then lowers it by 8 × (1 −
        // fraction), so it is 4 halfway through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.elevation == 0f) {
            view.elevation = 8f
        }
        val directionMultiplier = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1
        // The view slides a full width off the right edge in LTR, or off the left in RTL.
        val animator = view.animate()
            .setStartDelay(0)
            .setDuration(TRANSITION_DURATION)
            .setInterpolator(bezierEaseInOut)
            .translationX(directionMultiplier * view.width.toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Unlike slideInPush, this cleanup runs even after a cancel, because nothing
                    // here tracks cancellation.
                    getMainActivity(this@BaseFragment)?.bodyDimmer?.visibility = View.INVISIBLE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.elevation = 0f
                    }
                    try {
                        taskComplete.complete(true)
                    } catch (e: IllegalStateException) {
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    taskComplete.completeExceptionally(CancellationException())
                }
            })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.setUpdateListener { valueAnimator: ValueAnimator ->
                valueAnimator.animatedFraction.let { fraction ->
                    view.elevation = 8f * (1 - fraction)
                }
            }
        }
        animator.start()
    }

    private fun fadeOut(view: View, taskComplete: CompletableDeferred<Boolean>) {
        val animator = view.animate()
            .setStartDelay(0)
            .setDuration(175L)
            .setInterpolator(linear)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        taskComplete.complete(true)
                    } catch (e: IllegalStateException) {
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    taskComplete.completeExceptionally(CancellationException())
                }
            })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.setUpdateListener(null)
        }
        animator.start()
    }

    // View animations

    /**
     * This ensures fading in/out of the app bar as content scrolls
     */
    protected fun scrollViewChanged(showToolbar: Boolean = true) {
        // Without a toolbar, no listeners are registered.
        toolbar?.let { toolbar ->
            nestedScrollView?.apply {
                // setOnScrollChangeListener replaces any previous listener; dy = new − old is
                // positive when the content scrolls down.
                setOnScrollChangeListener { _: NestedScrollView, _: Int, newScrollY: Int, _: Int, oldScrollY: Int ->
                    updateToolbar(toolbar, newScrollY, newScrollY - oldScrollY)
                }
                // onViewCreated passes false, so a restored offset is kept instead of being
                // animated back to 0.
                if (showToolbar) {
                    showToolbar(toolbar, scrollY)
                }
            }
            val recyclerView = recyclerView
            recyclerView?.apply {
                // addOnScrollListener adds to any listeners already present rather than replacing
                // them.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        updateToolbar(
                            toolbar,
                            recyclerView.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt()),
                            dy
                        )
                    }
                })
                if (showToolbar) {
                    showToolbar(
                        toolbar,
                        recyclerView.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt())
                    )
                }
            }
        }
    }

    internal fun updateToolbar(
        toolbar: View,
        scrollY: Int,
        dy: Int
    ) {
        // A running show animation is cancelled so it does not fight the scroll-driven offset.
        toolbarAnimator?.cancel()
        this.toolbarAnimator = null
        // Before layout, the current hidden amount stands in for the height, so the clamp keeps
        // the offset where it is.
        val height = if (ViewCompat.isLaidOut(toolbar)) {
            toolbar.height
        } else {
            -toolbarTranslationY.roundToInt()
        }
        var newTranslationY = toolbarTranslationY - dy
        // The toolbar cannot hide by more than the content has scrolled. For example, with height
        // 56 at scrollY 200, dy 20 takes the offset from 0 to -20, and a further dy 50 gives -70,
        // which is clamped to -56. At scrollY 10 the limit is -10.
        val minTranslationY = (-min(scrollY, height)).toFloat()
        if (newTranslationY < minTranslationY) {
            newTranslationY = minTranslationY
        } else if (newTranslationY > 0f) {
            newTranslationY = 0f
        }
        toolbarTranslationY = newTranslationY
        toolbar.translationY = this.toolbarTranslationY
        // Alpha comes from scrollY plus the negative offset; 200 + (-56) = 144 is then divided by
        // the fade distance.
        updateToolbarBackground(toolbarBackgroundAlpha(scrollY + this.toolbarTranslationY))
    }

    /**
     * The value is stored so showToolbar can start its fade from it.
     */
    internal fun updateToolbarBackground(alpha: Float) {
        this.toolbarBackgroundAlpha = alpha
        toolbarBackgrounds.forEach { it.alpha = alpha }
    }

    private fun showToolbar(
        toolbar: View,
        scrollY: Int
    ) {
        // Nothing happens if a show animation has already started, so it is not restarted.
        if (toolbarAnimator?.isStarted != true) {
            toolbarAnimator?.cancel()
            this.toolbarAnimator = null
            val currentAlpha = toolbarBackgroundAlpha
            // The target alpha uses scrollY alone, because at the end the toolbar is fully shown
            // with offset 0.
            val newAlpha = toolbarBackgroundAlpha(scrollY + 0f)
            val animator = ValueAnimator.ofFloat(toolbar.translationY, 0f)
            animator.addUpdateListener { valueAnimator: ValueAnimator ->
                animator.duration = 200
                animator.interpolator = bezierEaseInOut
                toolbarTranslationY = valueAnimator.animatedValue as Float
                toolbar.translationY = toolbarTranslationY
                // Background alpha is interpolated linearly; from 0.2 towards 1 at fraction 0.5 it
                // is 0.6.
                updateToolbarBackground(currentAlpha + (newAlpha - currentAlpha) * valueAnimator.animatedFraction)
            }
            animator.start()
            this.toolbarAnimator = animator
        }
    }

    /**
     * The ratio is clamped to 0..1. With a distance of 100, scrollY 40 gives 0.4, 150 gives 1 and
     * any negative value gives 0.
     */
    private fun toolbarBackgroundAlpha(scrollY: Float): Float {
        var alpha = scrollY / toolbarBackgroundFadeInScrollDistance
        if (alpha < 0f) {
            alpha = 0f
        } else if (alpha > 1f) {
            alpha = 1f
        }
        return alpha
    }

    // View lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view stays invisible until an enter path sets its alpha; the NONE path sets 1 right
        // away.
        view.alpha = 0f
        afterLaidOut(view) {
            if (!isAdded) {
                return@afterLaidOut
            }
            // viewLaidOut is completed only if the fragment is still added after layout.
            viewLaidOut.complete(true)
        }
        // A stored enter request runs now; without one, the view is just made visible.
        delayedEnterTransition?.let {
            startAnimateIn(it.animation, it.pushOperation, it.startTransition)
        } ?: animateIn(view, EnterTransition.NONE, pushOperation = true)
        delayedEnterTransition = null
        scrollViewChanged(false)
    }

    override fun onDestroyView() {
        // Code waiting on the old view receives false unless layout already completed it with
        // true; the new deferred then serves the next view.
        viewLaidOut.complete(false)
        viewLaidOut = CompletableDeferred()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only a non-zero offset is written; restore falls back to 0.
        if (toolbarTranslationY != 0f) {
            outState.putFloat(TOOLBAR_TRANSLATION_Y_KEY, toolbarTranslationY)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        toolbar?.let { toolbar ->
            toolbarTranslationY = savedInstanceState?.getFloat(TOOLBAR_TRANSLATION_Y_KEY, 0f) ?: toolbarTranslationY
            toolbar.translationY = toolbarTranslationY
            val scrollY = nestedScrollView?.scrollY ?: recyclerView
                ?.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt())
            updateToolbarBackground(toolbarBackgroundAlpha((scrollY ?: 0) + toolbar.translationY))
        }
    }

    /**
     * Holds the arguments of an animateIn call made before the view existed.
     */
    private data class DelayedEnterTransition(
        val animation: EnterTransition,
        val pushOperation: Boolean,
        val startTransition: Deferred<*>
    )

    /**
     * Used to complete animateOut's deferred exceptionally when there is no view to animate.
     */
    class NoViewException : Exception()

    /**
     * Override and return true for this fragment to handle back action itself.
     */
    open fun handleBackAction(): Boolean = false
}
