/*
 * Extension helpers for Android views: press feedback and click sounds, spring entry,
 * layout-direction-aware margin and padding, ancestor lookups, scroll-to-visible, and layout and
 * animation callbacks. Inset handling keeps one updater per view in a weak map. setInsetUpdater
 * swaps updaters and replays the attach or detach callback, so the new updater sees the current
 * attach state, and originalPaddingTop reads through the same map. springEntry relies on
 * afterLaidOut, and the scroll helpers defer their measuring with post so they read positions
 * after queued layout work. The last few functions give several properties plain function forms
 * under their own JVM names.
 */
package com.sellerex.id.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewPropertyAnimator
import android.view.accessibility.AccessibilityEvent
import android.widget.ScrollView

import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.constants.bezierEaseOutStrong
import com.sellerex.id.constants.bezierOvershootButton
import com.sellerex.id.drawable.InnerShadow
import com.sellerex.id.view.RootFrameLayout

import java.util.WeakHashMap

/**
 * Computed once on first use and shared by every view: API 28 and up gets a hardware layer, older
 * versions a software layer.
 */
private val innerShadowLayerTypeLazy by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        View.LAYER_TYPE_HARDWARE
    } else {
        View.LAYER_TYPE_SOFTWARE
    }
}

/**
 * Values for animateOnPress: 0 shrinks the view to 95% scale and 1 fades it to half alpha.
 */
const val ANIMATE_ON_PRESS_SCALE = 0
const val ANIMATE_ON_PRESS_ALPHA = 1

/**
 * Adds an optional press animation and click sound. A negative audioEffect or animateOnPress turns
 * that part off. A non-negative animateOnPress other than the two constants installs the listener
 * but animates nothing. Each part replaces any accessibility delegate or touch listener already
 * set on the view.
 */
fun View.setTouchListener(animateOnPress: Int, audioEffect: Int) {
    if (audioEffect >= 0) {
        // The sound is tied to the click accessibility event, which View.performClick sends, so it
        // follows clicks that actually fire rather than raw touches.
        accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View?, eventType: Int) {
                super.sendAccessibilityEvent(host, eventType)
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.effectFromInt(audioEffect))
                }
            }
        }
    }
    if (animateOnPress >= 0) {
        // Shared by every event this listener receives; it records whether the pressed look is
        // showing, so a drag-out restores the view only once per press.
        var pressed = false
        // Distance in pixels a finger may stray outside the bounds before the press is dropped.
        val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        setOnTouchListener { _, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressed = true
                    when (animateOnPress) {
                        ANIMATE_ON_PRESS_SCALE -> {
                            animate()
                                    .scaleX(0.95f)
                                    .scaleY(0.95f)
                                    .setInterpolator(bezierEaseOutStrong)
                                    .setDuration(180)
                                    .start()
                        }
                        ANIMATE_ON_PRESS_ALPHA -> {
                            animate().alpha(0.5f).setInterpolator(bezierEaseOut).setDuration(100).start()
                        }
                    }
                }

                // Up and cancel both restore full scale or alpha, even when a move has already
                // done so.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    pressed = false
                    when (animateOnPress) {
                        ANIMATE_ON_PRESS_SCALE -> {
                            animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setInterpolator(bezierOvershootButton)
                                    .setDuration(120)
                                    .start()
                        }
                        ANIMATE_ON_PRESS_ALPHA -> {
                            animate().alpha(1.0f).setInterpolator(bezierEaseOut).setDuration(100).start()
                        }
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    // Dragging past the slop drops the press once; moving back inside does not
                    // press the view again until the next ACTION_DOWN.
                    if (pressed && !eventInView(event, touchSlop)) {
                        pressed = false
                        when (animateOnPress) {
                            ANIMATE_ON_PRESS_SCALE -> {
                                animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setInterpolator(bezierOvershootButton)
                                        .setDuration(120)
                                        .start()
                            }
                            ANIMATE_ON_PRESS_ALPHA -> {
                                animate().alpha(1.0f).setInterpolator(bezierEaseOut).setDuration(100).start()
                            }
                        }
                    }
                }
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and clicks still fire.
            false
        }
    }
}

/**
 * Collapses the view to zero scale at once. After layout and the given delay in milliseconds, it
 * springs both axes back to 1. A damping ratio of 0.5 is below 1, so the spring overshoots before
 * settling. The two axes run as separate animations with equal settings, so they stay in step.
 */
fun View.springEntry(delay: Long) {
    scaleX = 0.0f
    scaleY = 0.0f

    afterLaidOut {
        postDelayed({
            SpringAnimation(this, DynamicAnimation.SCALE_X, 1.0f).apply {
                spring.dampingRatio = 0.5f
                spring.stiffness = 500.0f
            }.start()

            SpringAnimation(this, DynamicAnimation.SCALE_Y, 1.0f).apply {
                spring.dampingRatio = 0.5f
                spring.stiffness = 500.0f
            }.start()
        }, delay)
    }
}

/**
 * End-side margin, or 0 when the layout params carry no margins. Setting it writes the physical
 * side that end maps to in the current direction and, on API 17 and up, marginEnd as well. It
 * changes only the params object, so the new value shows after the next layout pass.
 */
var View.endMargin: Int
    get() {
        marginLayoutParams?.let {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                it.marginEnd
            } else if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                it.leftMargin
            } else {
                it.rightMargin
            }
        }
        return 0
    }
    set(value) {
        marginLayoutParams?.let {
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                it.leftMargin = value
            } else {
                it.rightMargin = value
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                it.marginEnd = value
            }
        }
    }

val View.marginLayoutParams: ViewGroup.MarginLayoutParams?
    get() {
        return layoutParams as? ViewGroup.MarginLayoutParams
    }

/**
 * End padding. On API 17 and up this is the relative end side, which is the left side in
 * right-to-left layouts; below that it is always the right side.
 */
var View.endPadding: Int
    get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paddingEnd
        } else {
            paddingRight
        }
    }
    set(value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setPaddingRelative(paddingStart, paddingTop, value, paddingBottom)
        } else {
            setPadding(paddingLeft, paddingTop, value, paddingBottom)
        }
    }

fun <T : View> T.isLayoutRtl(): Boolean {
    return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
}

// True while the event stays within the view's bounds extended by the slop.
private fun View.eventInView(event: MotionEvent, slop: Int): Boolean {
    // Coordinates are relative to the view, so right - left is its width. With width 100 and slop
    // 16, x from -16 up to but not including 116 counts as inside.
    return event.x >= -slop && event.y >= -slop && event.x < right - left + slop && event.y < bottom - top + slop
}

val View.innerShadowLayerType: Int
    get() {
        return innerShadowLayerTypeLazy
    }

/**
 * Gives the view an inner-shadow background. Only a plain ColorDrawable background is replaced,
 * keeping its colour; any other background stays as it is, although the layer type changes either
 * way. dx, dy, radius and cornerRadius pass through getDp, while alpha is passed unchanged.
 */
fun View.setupBackgroundInnerShadow(dx: Float, dy: Float, radius: Float, alpha: Float, cornerRadius: Float) {
    setLayerType(innerShadowLayerType, null)
    val background = background
    if (background is ColorDrawable) {
        ViewCompat.setBackground(
                this,
                InnerShadow.getDrawable(
                        resources,
                        background.color,
                        dx.getDp(),
                        dy.getDp(),
                        radius.getDp(),
                        alpha,
                        cornerRadius.getDp()
                )
        )
    }
}

/**
 * Keyed weakly by view, so an entry goes away once its view is collected; each view holds at most
 * one updater.
 */
private val insetUpdaters = WeakHashMap<View, InsetUpdater>()

/**
 * Installs updater as the view's only inset updater. When the view is attached, the old updater
 * gets its detach callback before the new one gets its attach callback. An attach-state listener
 * hears only future attaches, so an already attached view has onViewAttachedToWindow called
 * directly.
 */
fun View.setInsetUpdater(updater: InsetUpdater) {
    val attached = ViewCompat.isAttachedToWindow(this)

    insetUpdaters.remove(this)?.let {
        removeOnAttachStateChangeListener(it)
        if (attached) it.onViewDetachedFromWindow(this)
    }

    insetUpdaters[this] = updater
    addOnAttachStateChangeListener(updater)
    if (attached) updater.onViewAttachedToWindow(this)
}

/**
 * Bit flags combined with or. Top and bottom are 1 and 2, and the four horizontal flags are split
 * by layout direction. INSET_HORIZONTAL is 16 or 4 or 32 or 8, which is 60.
 */
const val INSET_TOP = 1
const val INSET_BOTTOM = 2
const val INSET_NONE_DEFAULT = 0
const val INSET_LTR_LEFT = 16
const val INSET_LTR_RIGHT = 4
const val INSET_RTL_LEFT = 32
const val INSET_RTL_RIGHT = 8
const val INSET_HORIZONTAL = INSET_LTR_LEFT or INSET_LTR_RIGHT or INSET_RTL_LEFT or INSET_RTL_RIGHT

/**
 * The new updater is compared by equals with the stored one. When they compare equal, the function
 * returns early, so repeated calls skip the detach and attach pass.
 */
fun View.setPaddingInsetUpdater(insetFlags: Int, force: Boolean, insetParent: Int) {
    val updater = PaddingInsetUpdater(insetFlags, force, insetParent)
    if (insetUpdaters[this] == updater) {
        return
    }

    setInsetUpdater(updater)
}

/**
 * The top padding a PaddingInsetUpdater keeps for this view. With one installed, reads and writes
 * go to its stored value; without one, the getter returns the live paddingTop and the setter
 * changes it directly.
 */
var View.originalPaddingTop: Int
    get() {
        return (insetUpdaters[this] as? PaddingInsetUpdater)?.originalPaddingTop ?: paddingTop
    }
    set(top) {
        (insetUpdaters[this] as? PaddingInsetUpdater)?.let {
            it.originalPaddingTop = top
        } ?: updatePadding(paddingLeft, top, paddingRight, paddingBottom)
    }

/**
 * setPadding runs only when at least one of the four values differs from the current padding.
 */
internal fun View.updatePadding(left: Int,
                               top: Int,
                               right: Int,
                               bottom: Int) {
    if (left != paddingLeft || top != paddingTop || right != paddingRight || bottom != paddingBottom) {
        setPadding(left, top, right, bottom)
    }
}

/**
 * Screen position plus current size; before layout, width and height are 0, which gives an empty
 * rect at the view's location.
 */
val View.frameOnScreen: Rect
    get() {
        val coords = IntArray(2)
        getLocationOnScreen(coords)
        return Rect(coords[0], coords[1], coords[0] + width, coords[1] + height)
    }

/**
 * The same rectangle, measured in window coordinates instead of screen coordinates.
 */
val View.frameOnWindow: Rect
    get() {
        val coords = IntArray(2)
        getLocationInWindow(coords)
        return Rect(coords[0], coords[1], coords[0] + width, coords[1] + height)
    }

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}


/**
 * Nearest ancestor with the given id, excluding the view itself. Ids of 0 or below, including
 * View.NO_ID, return null at once. The walk stops at the first parent that is not a View, which is
 * the top of the hierarchy.
 */
internal fun View.parentWithId(@IdRes id: Int): View? {
    if (id <= 0) return null

    var parent: ViewParent? = parent
    while (parent != null && parent is View) {
        if (parent.id == id) return parent

        parent = (parent as View).parent
    }

    return null
}

/**
 * Nearest RootFrameLayout ancestor, or null when the view is not inside one; smoothScrollTo uses
 * it to read the bottom system inset.
 */
internal fun View.getRootLayout(): RootFrameLayout? {
    var parent: ViewParent? = parent
    while (parent != null && parent is View) {
        if (parent is RootFrameLayout) return parent

        parent = (parent as View).parent
    }

    return null
}

/**
 * Scrolls down just far enough that the focused view's bottom sits above a line: this view's
 * padded bottom, less the extra inset and a 4 dp margin. It never scrolls up. The focused view
 * comes from the Activity, so nothing happens when the context is not an Activity or nothing has
 * focus.
 */
internal fun ScrollView.scrollToFocused(extraBottomInset: Int = 0) {
    val focusedView = (context as? Activity)?.currentFocus ?: return
    // Posted so positions are read after layout work already queued on the main thread has run.
    post {
        val focusedCoords = IntArray(2)
        focusedView.getLocationInWindow(focusedCoords)
        val focusedBottom = focusedCoords[1] + focusedView.height

        val thisCoords = IntArray(2)
        getLocationInWindow(thisCoords)
        val thisBottom = thisCoords[1] + height
        val paddingBottom = paddingBottom
        // With a bottom of 900 in the window, padding 0 and extraBottomInset 100, the line is 800
        // minus the margin; a focused view ending below it scrolls by the difference.
        val focusedVisibleBottom = thisBottom - paddingBottom - extraBottomInset - 4.getDp().toInt()

        if (focusedBottom > focusedVisibleBottom) {
            smoothScrollBy(0, focusedBottom - focusedVisibleBottom)
        }
    }
}

/**
 * Same steps as the ScrollView overload, for NestedScrollView.
 */
internal fun NestedScrollView.scrollToFocused(extraBottomInset: Int = 0) {
    val focusedView = (context as? Activity)?.currentFocus ?: return
    post {
        val focusedCoords = IntArray(2)
        focusedView.getLocationInWindow(focusedCoords)
        val focusedBottom = focusedCoords[1] + focusedView.height

        val thisCoords = IntArray(2)
        getLocationInWindow(thisCoords)
        val thisBottom = thisCoords[1] + height
        val paddingBottom = paddingBottom
        val focusedVisibleBottom = thisBottom - paddingBottom - extraBottomInset - 4.getDp().toInt()

        if (focusedBottom > focusedVisibleBottom) {
            smoothScrollBy(0, focusedBottom - focusedVisibleBottom)
        }
    }
}

/**
 * Scrolls down just far enough that view's bottom shows above this view's padded bottom, less the
 * covered inset and a 4 dp margin. A view that already shows, or lies above that line, causes no
 * scroll.
 */
fun ScrollView.smoothScrollTo(view: View) {
    // Below API 28, the part of this view covered by the bottom system inset, capped at the inset
    val bottomNavInset = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        getRootLayout()?.let {
            val windowCoords = it.frameOnScreen
            val thisCoords = frameOnScreen
            // Example: a root bottom of 2000 with a 100 px inset puts the covered line at 1900. A
            // bottom of 1950 gives 50, a bottom of 2050 is capped at 100, and a bottom of 1800
            // gives -100, which becomes 0.
            val bottomOffset = thisCoords.bottom - (windowCoords.bottom - it.systemWindowInsets.bottom)
            when {
                bottomOffset >= 0 -> when {
                    bottomOffset > it.systemWindowInsets.bottom -> it.systemWindowInsets.bottom
                    else -> bottomOffset
                }
                else -> 0
            }
        } ?: 0
    } else {
        0
    }

    // The inset is measured at call time; the positions are measured only when the post runs.
    post {
        val viewCoords = IntArray(2)
        view.getLocationInWindow(viewCoords)
        val viewBottom = viewCoords[1] + view.height

        val thisCoords = IntArray(2)
        getLocationInWindow(thisCoords)
        val thisBottom = thisCoords[1] + height
        val paddingBottom = paddingBottom
        // Example: bottom 1000, padding 20, no inset, 4 dp = 8 px at density 2 gives a visible
        // bottom of 972. A view ending at 1000 scrolls the content 28 further down.
        val viewVisibleBottom = thisBottom - paddingBottom - bottomNavInset - 4.getDp().toInt()

        if (viewBottom > viewVisibleBottom) {
            smoothScrollBy(0, viewBottom - viewVisibleBottom)
        }
    }
}

/**
 * Same steps as the ScrollView overload, for NestedScrollView.
 */
fun NestedScrollView.smoothScrollTo(view: View) {
    // Below API 28, the part of this view covered by the bottom system inset, capped at the inset
    val bottomNavInset = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        getRootLayout()?.let {
            val windowCoords = it.frameOnScreen
            val thisCoords = frameOnScreen
            val bottomOffset = thisCoords.bottom - (windowCoords.bottom - it.systemWindowInsets.bottom)
            when {
                bottomOffset >= 0 -> when {
                    bottomOffset > it.systemWindowInsets.bottom -> it.systemWindowInsets.bottom
                    else -> bottomOffset
                }
                else -> 0
            }
        } ?: 0
    } else {
        0
    }

    post {
        val viewCoords = IntArray(2)
        view.getLocationInWindow(viewCoords)
        val viewBottom = viewCoords[1] + view.height

        val thisCoords = IntArray(2)
        getLocationInWindow(thisCoords)
        val thisBottom = thisCoords[1] + height
        val paddingBottom = paddingBottom
        val viewVisibleBottom = thisBottom - paddingBottom - bottomNavInset - 4.getDp().toInt()

        if (viewBottom > viewVisibleBottom) {
            smoothScrollBy(0, viewBottom - viewVisibleBottom)
        }
    }
}

/**
 * Runs block right away when the view has already been laid out. Otherwise it waits for the first
 * layout change, removes that one-shot listener, and posts block so it runs after the layout pass
 * rather than inside it.
 */
fun <T : View> T.afterLaidOut(block: T.() -> Unit) {
    if (ViewCompat.isLaidOut(this)) {
        block()
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                this@afterLaidOut.removeOnLayoutChangeListener(this)
                this@afterLaidOut.post {
                    block()
                }
            }
        })
    }
}

/**
 * Calls continuation once the current animation ends, passing true when it was cancelled first.
 * The framework reports cancel before end, so the flag is already set when continuation runs.
 * setListener replaces any listener already set on this animator.
 */
fun ViewPropertyAnimator.onAnimationEnd(continuation: (cancelled: Boolean) -> Unit): ViewPropertyAnimator {
    return setListener(object : AnimatorListenerAdapter() {
        var cancelled = false
        override fun onAnimationEnd(animation: Animator) {
            continuation(cancelled)
        }
        override fun onAnimationCancel(animation: Animator?) {
            cancelled = true
        }
    })
}

/**
 * Same callback for any Animator, but added with addListener, so other listeners stay in place;
 * returns the animator for chaining.
 */
fun <T : Animator> T.onAnimationEnd(continuation: (cancelled: Boolean) -> Unit): T {
    addListener(object : AnimatorListenerAdapter() {
        var cancelled = false
        override fun onAnimationEnd(animation: Animator) {
            continuation(cancelled)
        }
        override fun onAnimationCancel(animation: Animator?) {
            cancelled = true
        }
    })
    return this
}

/**
 * Measures again at the current measured size with EXACTLY specs and lays out at the current
 * bounds. Children are placed again at once, without a requestLayout pass up the tree. The specs
 * come from the last measurement, so the view must have been measured before.
 */
fun <T : View> T.relayout() {
    val widthSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY)
    measure(widthSpec, heightSpec)
    layout(left, top, right, bottom)
}

/**
 * Dimmed means any text colour alpha other than 255, so a colour set elsewhere with partial alpha
 * also reads as dimmed. Setting the property applies alpha 0.5 or 1.0 to the current text colour
 * through withAlpha.
 */
var AppCompatButton.isDimmed: Boolean
    get() {
        return Color.alpha(currentTextColor) != 255
    }
    set(value) {
        val alpha: Float
        if (value) {
            alpha = 0.5f
        } else {
            alpha = 1.0f
        }
        setTextColor(currentTextColor.withAlpha(alpha))
    }

/**
 * A new list of the current children in index order, built on each read, with null children
 * dropped.
 */
val <T : ViewGroup> T.children: List<View>
    get() {
        return (0 until childCount).mapNotNull { getChildAt(it) }
    }

// The properties above in the call forms other files use.
@JvmName("marginLayoutParamsOf") fun View.getMarginLayoutParams() = marginLayoutParams
/**
 * An extension property's getter already compiles to a static getX that takes the receiver, so a
 * function named getX on the same receiver would clash on the JVM. JvmName gives each wrapper its
 * own name.
 */
@JvmName("frameOnScreenOf") fun View.getFrameOnScreen() = frameOnScreen
@JvmName("frameOnWindowOf") fun View.getFrameOnWindow() = frameOnWindow
/**
 * Takes the view as a plain parameter, yet it still has the JVM signature of the
 * innerShadowLayerType getter, so it needs its own name too.
 */
@JvmName("innerShadowLayerTypeOf") fun getInnerShadowLayerType(view: View) = view.innerShadowLayerType
/**
 * The isDimmed setter compiles to setDimmed taking the button and a boolean, which is why this
 * wrapper needs a separate JVM name.
 */
@JvmName("dimmedOf") fun AppCompatButton.setDimmed(dimmed: Boolean) { isDimmed = dimmed }
