/*
 * Lets a view be dragged sideways or upward and dismissed by a fling or a long enough drag;
 * otherwise it snaps back. DOWN records the raw start point and obtains a VelocityTracker. MOVE
 * locks into one axis once past touch slop, cancels the view's own touch handling and translates
 * the view. UP picks fling, distance or snap-back, and a dismissal calls onDismiss when its
 * animation ends. Snap-back on UP and any CANCEL reset the gesture state; events without an active
 * tracker return false.
 */
package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.linear
import com.sellerex.id.util.frameOnWindow
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SwipeDismissTouchListener(private val view: View, val onDismiss: () -> Unit) : View.OnTouchListener {

    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var swipingX: Boolean = false
    /**
     * The two axis locks exclude each other: each is set only while the other is false.
     */
    private var swipingY: Boolean = false
    /**
     * A signed offset chosen on the first sideways move, opposite to the drag, so the view does
     * not jump by the slop when the lock engages; zero means not yet chosen.
     */
    private var swipingXSlop: Int = 0
    private var velocityTracker: VelocityTracker? = null
    /**
     * Last drag offsets, added back to every incoming event.
     */
    private var translationX: Float = 0.toFloat()
    private var translationY: Float = 0.toFloat()

    /**
     * Measured lazily on the first event; a value of zero means "measure again".
     */
    private var viewWidth = 0
    private var viewHeight = 0

    private val slop: Int = ViewConfiguration.get(view.context).scaledTouchSlop
    /**
     * The system minimum is multiplied by 16, so only fast flicks count as flings.
     */
    private val minFlingVelocity: Int = ViewConfiguration.get(view.context).scaledMinimumFlingVelocity * 16
    private val maxFlingVelocity: Int = ViewConfiguration.get(view.context).scaledMaximumFlingVelocity

    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        // The view moves under the finger, so the event is shifted by the current drag offset to
        // compensate.
        motionEvent.offsetLocation(translationX, translationY)

        if (viewWidth == 0) {
            val rootView = this.view.rootView
            // Padding on both sides is replaced by twice the larger one; e.g. width 1080 with
            // paddings 40 and 0 gives 1080 - 40 + 80 = 1120.
            viewWidth =
                rootView.width - rootView.paddingLeft - rootView.paddingRight + max(rootView.paddingLeft, rootView.paddingRight) * 2
        }

        if (viewHeight == 0) {
            // The bottom of the view's frameOnWindow is the distance the view is moved upward when
            // dismissed.
            viewHeight = this.view.frameOnWindow.bottom
        }

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = motionEvent.rawX
                downY = motionEvent.rawY
                // A live tracker marks an active gesture; the other branches ignore events without
                // one.
                velocityTracker = VelocityTracker.obtain()
                velocityTracker!!.addMovement(motionEvent)
                return true
            }

            MotionEvent.ACTION_UP -> {
                if (velocityTracker == null) {
                    return false
                }

                val deltaX = motionEvent.rawX - downX
                // Clamped to at most zero, so only upward movement counts and downward drags give
                // 0.
                val deltaY = min(0f, motionEvent.rawY - downY)
                velocityTracker!!.addMovement(motionEvent)
                // Units of 1000 give pixels per second.
                velocityTracker!!.computeCurrentVelocity(1000)
                val velocityX = velocityTracker!!.xVelocity
                val velocityY = velocityTracker!!.yVelocity
                val absVelocityX = abs(velocityX)
                val absVelocityY = abs(velocityY)
                // Finish moving the window
                when {
                    swipingX -> when {
                        // A fling needs a speed within the system limits and more horizontal than
                        // vertical motion.
                        minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX -> {
                            val maxTranslation = 0f
                            val currTranslation = this.view.translationX
                            // Remaining travel; e.g. width 1000 and translationX -300 flung left
                            // gives 700, and at 3500 px/s the duration is 200 ms.
                            val maxDistance = max(maxTranslation, viewWidth + when {
                                velocityX < maxTranslation -> currTranslation // swipe left
                                else -> -currTranslation // swipe right
                            })
                            val duration = (1000 * maxDistance / absVelocityX).toLong()

                            this.view.animate()
                                .translationX(if (velocityX < maxTranslation) -viewWidth.toFloat() else viewWidth.toFloat())
                                .translationY(0f)
                                .setDuration(duration).interpolator = linear
                            // The listener goes on the view's animator, so onDismiss runs only
                            // after the slide-out finishes.
                            this.view.animate().setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    onDismiss()
                                }
                            })
                            return true
                        }
                        // Integer division: a width of 900 needs a drag of more than 300 px.
                        abs(deltaX) > viewWidth / 3 -> {
                            this.view.animate()
                                .translationX(if (deltaX < 0) -viewWidth.toFloat() else viewWidth.toFloat())
                                .translationY(0f)
                                .setDuration(150).interpolator = bezierEaseInOut
                            this.view.animate().setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    onDismiss()
                                }
                            })
                            return true
                        }
                        else -> {
                            // Clearing the listener stops a dismissal listener from an earlier
                            // animation from firing on the way home.
                            this.view.animate().translationX(0f).translationY(0f)
                                .setInterpolator(bezierEaseInOut)
                                .setDuration(150)
                                .setListener(null)
                        }
                    }
                    swipingY -> when {
                        // Vertical flings dismiss only when moving upward (negative velocity).
                        minFlingVelocity <= absVelocityY && absVelocityY <= maxFlingVelocity && absVelocityX < absVelocityY && velocityY < 0 -> {
                            val maxTranslation = 0f
                            val currTranslation = this.view.translationY
                            // translationY is negative here; e.g. height 400 and translationY -100
                            // leave 300 px to travel.
                            val maxDistance = max(maxTranslation, viewHeight + currTranslation)
                            val duration = (1000 * maxDistance / absVelocityY).toLong()

                            this.view.animate()
                                .translationX(0f)
                                .translationY(-viewHeight.toFloat())
                                .setDuration(duration).interpolator = linear
                            this.view.animate().setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    onDismiss()
                                }
                            })
                            return true
                        }
                        // An upward drag past half the height dismisses in 150 ms.
                        deltaY < 0 && abs(deltaY) > viewHeight / 2 -> {
                            this.view.animate()
                                .translationX(0f)
                                .translationY(-viewHeight.toFloat())
                                .setDuration(150).interpolator = bezierEaseInOut
                            this.view.animate().setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    onDismiss()
                                }
                            })
                            return true
                        }
                        else -> {
                            this.view.animate().translationX(0f).translationY(0f)
                                .setInterpolator(bezierEaseInOut)
                                .setDuration(150)
                                .setListener(null)
                        }
                    }
                }

                // Resets state so the next gesture starts clean from DOWN.
                velocityTracker!!.recycle()
                velocityTracker = null
                translationX = 0f
                translationY = 0f
                downX = 0f
                downY = 0f
                swipingX = false
                swipingXSlop = 0
                swipingY = false
            }

            MotionEvent.ACTION_CANCEL -> {
                if (velocityTracker == null) {
                    return false
                }

                // A cancelled gesture always returns the view to its resting place.
                this.view.animate().translationX(0f).translationY(0f).setInterpolator(bezierEaseInOut)
                    .setDuration(150)
                    .setListener(null)
                velocityTracker!!.recycle()
                velocityTracker = null
                translationX = 0f
                translationY = 0f
                downX = 0f
                downY = 0f
                swipingX = false
                swipingXSlop = 0
                swipingY = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (velocityTracker == null) {
                    return false
                }
                velocityTracker!!.addMovement(motionEvent)
                val deltaX = motionEvent.rawX - downX
                val deltaY = min(0f, motionEvent.rawY - downY)
                // E.g. with slop 8, deltaX 20 and deltaY -9 lock sideways, since 9 < 10.
                if (!swipingY && abs(deltaX) > slop && abs(deltaY) < abs(deltaX) / 2) {
                    swipingX = true
                    // Stops the parent from intercepting the rest of the gesture.
                    this.view.parent.requestDisallowInterceptTouchEvent(true)

                    // Cancel the view's own touch handling
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    // The cancel keeps the pointer index, and sending it aborts any press the view
                    // itself was tracking.
                    cancelEvent.action =
                        MotionEvent.ACTION_CANCEL or (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    this.view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                // The vertical lock engages only for upward motion beyond the slop.
                if (!swipingX && deltaY < -slop && abs(deltaX) < abs(deltaY) / 2) {
                    swipingY = true
                    this.view.parent.requestDisallowInterceptTouchEvent(true)

                    // Cancel the view's own touch handling
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    cancelEvent.action =
                        MotionEvent.ACTION_CANCEL or (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    this.view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                if (swipingX) {
                    if (swipingXSlop == 0) {
                        swipingXSlop = if (deltaX < 0) slop else -slop
                    }

                    translationX = deltaX
                    this.view.translationX = translationX + swipingXSlop
                    return true
                }

                if (swipingY) {
                    translationY = deltaY
                    // Adding the slop makes the view start moving only after the finger passes it,
                    // and the clamp stops it moving down; e.g. slop 8 and deltaY -30 give -22.
                    this.view.translationY = min(0f, translationY + slop)
                    return true
                }
            }
        }

        // Unconsumed events, including an UP that snaps back, return false.
        return false
    }

}
