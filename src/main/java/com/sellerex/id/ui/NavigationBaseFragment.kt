/*
 * Fades a navigation bar's transition views in and out during page changes and wires its optional
 * back and close buttons. animateInNavigation and animateOutNavigation record the shared element
 * ids for the transition and return a Deferred<Boolean>. The Deferred is completed with true when
 * the effect is done, or failed with CancellationException when the fade is cancelled or a newer
 * enter call replaces it. The view-taking animateIn and animateOut overrides choose the effect.
 * Both fades drive onTransition, which stores currentAlpha so the next fade starts from where the
 * last one stopped.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseOutVeryStrong
import com.sellerex.id.constants.linear
import com.sellerex.id.util.afterLaidOut
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

abstract class NavigationBaseFragment: BaseFragment() {

	/**
	 * Subclasses override these to hand over their buttons; with null, onViewCreated wires nothing
	 * for that button.
	 */
	protected open val backButton: View? = null
	protected open val closeButton: View? = null

	/**
	 * The alpha last given to onTransition; fadeIn starts from it and fadeOut fades down from it.
	 */
	internal var currentAlpha: Float = 0f
	/**
	 * The running fade, cancelled by animateIn and animateOut before they start a new effect.
	 */
	internal var animator: ValueAnimator? = null

	/**
	 * Ids of views that stay fully opaque while this bar is not the top view; replaced on each
	 * animate*Navigation call.
	 */
	private var sharedElements: Set<Int> = emptySet()

	var transitionViews: Collection<View> = emptyList()
	/**
	 * The JVM name keeps this function from clashing with the property's generated setter, which
	 * has the same signature.
	 */
	@JvmName("transitionViewsOf") fun setTransitionViews(views: Collection<View>) { transitionViews = views }

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The back button is shown only when the back stack holds more than one entry. INVISIBLE,
		// unlike GONE, keeps its layout space.
		backButton?.let { backButton ->
			backButton.visibility = if ((getMainActivity()?.backStackSize ?: 0) > 1) {
				View.VISIBLE
			} else {
				View.INVISIBLE
			}

			backButton.setOnClickListener(::handleBackAction)
		}

		closeButton?.setOnClickListener(::handleCloseAction)
	}

	override fun onDestroyView() {
		// Cleared so that onTransition calls from an animator still running after the view is gone
		// touch no old views.
		transitionViews = emptyList()
		super.onDestroyView()
	}

	open fun handleBackAction(view: View) {
		getMainActivity()?.backAction()
	}

	open fun handleCloseAction(view: View) {
		SupercellId.dismiss()
	}

	/**
	 * Pending enter result, kept until the view-taking animateIn takes it.
	 */
	private var animateInResult: CompletableDeferred<Boolean>? = null

	fun animateInNavigation(
		animation: EnterTransition,
		pushOperation: Boolean,
		sharedElements: Set<Int>,
		coordinator: TransitionCoordinator
	): Deferred<Boolean> {
		this.sharedElements = sharedElements

		val result = CompletableDeferred<Boolean>()
		// Fails an earlier result that was never taken, so anything awaiting it does not hang.
		animateInResult?.completeExceptionally(CancellationException())
		animateInResult = result

		animateIn(animation, pushOperation, coordinator)
		return result
	}

	override fun animateIn(
		view: View,
		animation: EnterTransition,
		pushOperation: Boolean
	) {
		// The result is taken and cleared, so each result is completed by one animateIn call only.
		val result = animateInResult
		animateInResult = null
		animator?.cancel()
		animator = null

		// The root stays opaque; only transitionViews are faded.
		view.alpha = 1f

		// NONE, PAGE_CHANGED and ENTER jump to full alpha and complete at once. For ENTER,
		// animateEntry then runs without being awaited.
		when (animation) {
			EnterTransition.NONE,
			EnterTransition.PAGE_CHANGED -> {
				onTransition(1f, true)
				result?.complete(true)
			}

			EnterTransition.SLIDE_IN,
			EnterTransition.FADE_IN -> fadeIn(view, pushOperation, result)

			EnterTransition.ENTER -> {
				onTransition(1f, true)
				result?.complete(true)
				animateEntry(view)
			}
		}
	}

	private fun fadeIn(view: View, pushOperation: Boolean, result: CompletableDeferred<Boolean>?) {
		// Views are set to the current alpha right away, so nothing flashes at full alpha before
		// the delayed fade begins.
		onTransition(currentAlpha, pushOperation)

		view.afterLaidOut {
			// A fragment detached before layout fails the result instead of leaving it pending.
			if (!isAdded) {
				result?.completeExceptionally(CancellationException())
				return@afterLaidOut
			}

			// On push, the incoming bar is drawn over the outgoing one.
			if (pushOperation) {
				view.bringToFront()
			}

			// The start delay equals the time fadeOut needs to reach zero alpha (half of its 350
			// ms). The incoming bar therefore fades in over 175 ms only after the outgoing one is
			// gone.
			val duration: Long = 175L

			val handler = ValueAnimator.ofFloat(currentAlpha, 1f).apply {
				startDelay = duration
				this.duration = duration
				interpolator = linear
				addUpdateListener { animator -> onTransition(animator.animatedValue as Float, pushOperation) }
				addListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator) {
						try {
							result?.complete(true)
						} catch (e: IllegalStateException) {
						}
					}

					override fun onAnimationCancel(animation: Animator) {
						result?.completeExceptionally(CancellationException())
					}
				})
			}
			handler.start()

			animator = handler
		}
	}

	/**
	 * Hook for a subclass entry effect; empty by default.
	 */
	protected open fun animateEntry(view: View) {}

	fun animateOutNavigation(
		animation: ExitTransition,
		pushOperation: Boolean,
		sharedElements: Set<Int>,
		coordinator: TransitionCoordinator
	): Deferred<Boolean> {
		// Stored before animating so that onTransition uses this transition's shared set.
		this.sharedElements = sharedElements
		return animateOut(animation, pushOperation, coordinator)
	}

	override fun animateOut(
		view: View,
		animation: ExitTransition,
		pushOperation: Boolean,
		result: CompletableDeferred<Boolean>
	) {
		animator?.cancel()
		animator = null

		// EXIT completes at once and leaves the effect to animateExit. Every other exit fades,
		// passing !pushOperation as the pop flag, so the outgoing bar counts as the top view only
		// when popping.
		when (animation) {
			ExitTransition.EXIT -> {
				result.complete(true)
				animateExit(view)
			}

			else -> fadeOut(view, !pushOperation, result)
		}
	}

	/**
	 * In mobile landscape, the close button shrinks and fades out over 300 ms; otherwise nothing
	 * runs.
	 */
	protected open fun animateExit(view: View) {
		if (view.resources.isMobileLandscape()) {
			closeButton?.animate()?.apply {
				alpha(0f)
				scaleX(0f)
				scaleY(0f)
				duration = 300L
				interpolator = bezierEaseOutVeryStrong
				start()
			}
		}
	}

	private fun fadeOut(view: View, popOperation: Boolean, result: CompletableDeferred<Boolean>) {
		if (popOperation) {
			view.bringToFront()
		}

		// Captured once, so the fade goes from the alpha at call time even while onTransition
		// keeps updating currentAlpha.
		val fromAlpha = currentAlpha
		val handler = ValueAnimator.ofFloat(0f, 1f).apply {
			duration = 350L
			interpolator = linear

			addUpdateListener { animator ->
				// the fade reaches its end alpha at half the duration
				val p = animator.animatedFraction * 2f

				// With fromAlpha 1, fraction 0.25 gives p 0.5 and alpha 0.5; from fraction 0.5 on,
				// the value is below zero and is clamped to 0.
				onTransition((fromAlpha + (0f - fromAlpha) * p).coerceIn(0f, 1f), popOperation)
			}
			addListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {
					// nop
				}

				override fun onAnimationEnd(animation: Animator) {
					try {
						result.complete(true)
					} catch (e: IllegalStateException) {
					}
				}

				override fun onAnimationCancel(animation: Animator) {
					result.completeExceptionally(CancellationException())
				}

				override fun onAnimationRepeat(animation: Animator) {
					// nop
				}
			})
		}
		handler.start()

		animator = handler
	}

	/**
	 * isTopView is true for the bar drawn on top: the incoming bar on push and the outgoing bar on
	 * pop.
	 */
	internal fun onTransition(alpha: Float, isTopView: Boolean) {
		currentAlpha = alpha

		for (view in transitionViews) {
			// On the lower bar, shared views stay at 1 while the top bar fades its own copies, so
			// a shared button appears steady through the transition.
			view.alpha = if (!isTopView && view.id in sharedElements) {
				1f
			} else {
				alpha
			}
		}
	}
}
