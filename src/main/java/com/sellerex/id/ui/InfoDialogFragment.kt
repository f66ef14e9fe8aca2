/*
 * Shows a chosen layout in a bubble placed beside a trigger rectangle on screen, with a tail
 * pointing at it. newInstance stores the rect, layout id, side and optional auto-dismiss delay in
 * the arguments. onCreateView inflates the layout into the bubble frame, and onViewCreated
 * positions the bubble after layout: it pads the bubble out to the trigger's edge, centres it
 * vertically on the trigger within the root bounds, then springs its scale in from 0.7. A tap on
 * the root (when cancelOnClick) or the delay dismisses it, shrinking back to 0.7.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.fragment.app.DialogFragment
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.getFrameOnScreen
import com.sellerex.id.util.relayout

open class InfoDialogFragment : BaseDialogFragment() {

    companion object {
        const val RECT = "rect"
        const val LAYOUT = "layout"
        const val SIDE = "side"
        const val AUTO_DISMISS_AFTER = "autoDismissAfter"

        /**
         * The delay is stored only when non-null, because a Bundle cannot hold a null Long;
         * onViewCreated uses containsKey to tell an absent delay from zero.
         */
        @JvmStatic fun newInstance(rect: Rect, layoutId:Int, showOnStartSide:Boolean = false, autoDismissAfter: Long? = null) = InfoDialogFragment().apply {

            arguments = (arguments ?: Bundle()).also {
                it.putParcelable(RECT, rect)
                it.putInt(LAYOUT, layoutId)
                it.putBoolean(SIDE, showOnStartSide)
                autoDismissAfter?.let { value -> it.putLong(AUTO_DISMISS_AFTER, value) }
            }
        }
    }

    /**
     * Subclasses can set this to false so taps on the backdrop do not dismiss.
     */
    protected open val cancelOnClick: Boolean = true
    override val fadeOutDuration: Long = 70L

    /**
     * Kept as a single instance so onDestroyView can remove the same callback that onViewCreated
     * posted.
     */
    private val autoDismissRunnable = Runnable { dismissWithAnimation() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_info_dialog, container, false)

        arguments?.let {
            val layoutId = it.getInt(LAYOUT)
            // Inflated with attachToRoot true, so the layout becomes a child of the content frame;
            // with null arguments the bubble stays empty.
            inflater.inflate(layoutId, rootView.findViewById<FrameLayout>(R.id.info_dialog_content), true)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (cancelOnClick) {
            view.isSoundEffectsEnabled = false
            view.setOnClickListener {
                dismissWithAnimation()
            }
        }

        val autoDismissAfter = arguments?.takeIf { it.containsKey(AUTO_DISMISS_AFTER) }?.getLong(AUTO_DISMISS_AFTER)
        autoDismissAfter?.let { view.postDelayed(autoDismissRunnable, it) }

        // Without a rect the trigger is an empty Rect at the origin.
        val triggerRect = arguments?.getParcelable<Rect>(RECT) as? Rect ?: Rect()
        val showOnStartSide = arguments?.getBoolean(SIDE) ?: false

        val container = requireView().findViewById<FrameLayout>(R.id.dialogContainer)
        // Kept invisible until the layout callback has positioned it, so it never shows at its
        // default place.
        container.alpha = 0f

        container.afterLaidOut { val selfView = this
            // The callback can run after the fragment is removed, and requireView would then
            // throw.
            if (!isAdded) return@afterLaidOut

            (selfView.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                params.gravity = (if ((ViewCompat.getLayoutDirection(selfView) == ViewCompat.LAYOUT_DIRECTION_RTL) != showOnStartSide) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL
            }

            // Exactly one tail is visible: the start tail for start-side bubbles, the normal tail
            // otherwise.
            requireView().findViewById<ImageView>(R.id.dialogTailStart).visibility = if (showOnStartSide) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.dialogTail).visibility = if (!showOnStartSide) View.VISIBLE else View.GONE

            // Lay out with the new gravity before measuring the frames
            view.relayout()

            // selfRect is measured after the gravity change but before the padding is added.
            val viewRect = view.getFrameOnScreen()
            val selfRect = selfView.getFrameOnScreen()

            // The test is true when the bubble is anchored left and grows rightward from the
            // trigger's right edge. Example: LTR, end side, container right at 1080, trigger left
            // at 800: the right padding grows by 280, so the content ends at x=800, left of the
            // trigger.
            val horizontalPadding = if ((ViewCompat.getLayoutDirection(selfView) == ViewCompat.LAYOUT_DIRECTION_RTL) != showOnStartSide) {
                triggerRect.right - selfRect.left
            } else {
                selfRect.right - triggerRect.left
            }

            if ((ViewCompat.getLayoutDirection(selfView) == ViewCompat.LAYOUT_DIRECTION_RTL) != showOnStartSide) {
                selfView.setPadding(selfView.paddingLeft + horizontalPadding, selfView.paddingTop, selfView.paddingRight, selfView.paddingBottom)
            } else {
                selfView.setPadding(selfView.paddingLeft, selfView.paddingTop, selfView.paddingRight + horizontalPadding, selfView.paddingBottom)
            }

            // Lay out again with the added padding
            view.relayout()

            // The pivot sits on the content edge nearest the trigger, so the scale spring grows
            // out from the trigger.
            selfView.pivotX = if ((ViewCompat.getLayoutDirection(selfView) == ViewCompat.LAYOUT_DIRECTION_RTL) != showOnStartSide) {
                horizontalPadding.toFloat()
            } else {
                (selfView.width - horizontalPadding).toFloat()
            }
            selfView.pivotY = selfView.height * 0.5f

            // maxTranslationY is the lower limit that keeps the top inside the root, and
            // minTranslationY is the upper limit for the bottom. Example: bubble 100..300, root
            // 0..1000, trigger centre 50: ideal is -150, which is below -100, so it clamps to
            // -100.
            val idealTranslationY = triggerRect.exactCenterY() - selfRect.exactCenterY()
            val maxTranslationY = viewRect.top - selfRect.top
            val minTranslationY = viewRect.bottom - selfRect.bottom
            val translationY = if (idealTranslationY < maxTranslationY) {
                maxTranslationY.toFloat()
            } else if (idealTranslationY > minTranslationY) {
                minTranslationY.toFloat()
            } else {
                idealTranslationY
            }

            selfView.translationY = translationY
            requireView().findViewById<ImageView>(R.id.dialogTail)?.apply {
                // The tail takes the part of the ideal shift that the clamp removed, -150 - (-100)
                // = -50 in the example, so it still points at the trigger centre.
                this.translationY = idealTranslationY - selfView.translationY
            }
            requireView().findViewById<ImageView>(R.id.dialogTailStart)?.apply {
                this.translationY = idealTranslationY - selfView.translationY
            }

            // Starting at 0.7 makes the springs grow to full size.
            selfView.scaleX = 0.7f
            selfView.scaleY = 0.7f

            SpringAnimation(selfView, SpringAnimation.SCALE_X, 1f).apply {
                spring.apply {
                    dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                    stiffness = 600f
                }
            }.start()

            SpringAnimation(selfView, SpringAnimation.SCALE_Y, 1f).apply {
                spring.apply {
                    dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                    stiffness = 600f
                }
            }.start()

            // Shown only now, after positioning is done.
            selfView.alpha = 1f
        }
    }

    override fun onDestroyView() {
        // Removes any pending auto-dismiss so it cannot run after the view is destroyed.
        view?.removeCallbacks(autoDismissRunnable)
        super.onDestroyView()
    }

    override fun dismissWithAnimation() {
        super.dismissWithAnimation()

        // Shrinks back to the same 0.7 scale the bubble started from, over fadeOutDuration.
        requireView().findViewById<FrameLayout>(R.id.dialogContainer)?.animate()?.apply {
            duration = fadeOutDuration
            interpolator = bezierEaseOut
            scaleX(0.7f)
            scaleY(0.7f)
        }?.start()
    }

}
