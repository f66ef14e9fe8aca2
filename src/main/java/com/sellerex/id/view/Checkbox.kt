/*
 * A checkable image button that shows a CheckMarkDrawable and keeps its own checked flag,
 * mChecked. Every state change goes through internalSetChecked. That method updates the drawable
 * and refreshes the drawable state, so that onCreateDrawableState can add state_checked. It can
 * also notify the listener and accessibility services. Clicks toggle the flag with animation and
 * notification, while construction and state restore set it silently. Backgrounds are wrapped in
 * InsetDrawableCompat on the way in and unwrapped on the way out.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Checkable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.sellerex.id.R
import com.sellerex.id.util.setupBackgroundInnerShadow

class Checkbox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle)
    : AppCompatImageButton(context, attrs, defStyleAttr), Checkable {

    companion object {
        private val DRAWABLE_STATE_CHECKED = intArrayOf(android.R.attr.state_checked)
        private const val KEY_CHECKED = "checked"
        private const val KEY_SUPER_STATE = "super_state"
    }

    private val checkMarkDrawable = CheckMarkDrawable(context)

    private var listener: ((Boolean) -> Unit)? = null
    private var mChecked = false

    init {
        // Reports the checked flag on both events and node info, so accessibility services treat
        // the button as a checkbox rather than a plain button.
        ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
                super.onInitializeAccessibilityEvent(host, event)
                event.isChecked = isChecked
            }

            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.isCheckable = true
                info.isChecked = isChecked
            }
        })

        /*
         * Setup views
         */
        setImageDrawable(checkMarkDrawable)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setBackgroundResource(R.color.gray95)

        // mChecked is still false here, so the call only syncs the drawable and drawable state to
        // it, without animation or listener.
        internalSetChecked(isChecked, false, false)
        setupBackgroundInnerShadow(dx = 0f, dy = 1f, radius = 1f, alpha = 0.1f, cornerRadius = 8f)
    }

    /**
     * Every background is wrapped with the padding current at the time of the call, including
     * backgrounds set through setBackgroundResource; getBackground undoes the wrapping.
     */
    override fun setBackgroundDrawable(background: Drawable?) {
        super.setBackgroundDrawable(
                InsetDrawableCompat(
                        background = background,
                        paddingLeft = paddingLeft,
                        paddingRight = paddingRight,
                        paddingTop = paddingTop,
                        paddingBottom = paddingBottom))
    }

    /**
     * Returns the drawable inside the wrapper, so callers see what they set; the wrapper itself is
     * returned only if it holds no drawable.
     */
    override fun getBackground(): Drawable {
        var drawable = super.getBackground()
        if (drawable is InsetDrawableCompat) {
            val insetDrawable = drawable.drawable
            if (insetDrawable != null) {
                drawable = insetDrawable
            }
        }
        return drawable
    }

    override fun setChecked(checked: Boolean) {
        setChecked(checked, true, true)
    }

    /**
     * Unchanged values are ignored, so repeated calls never fire the listener or accessibility
     * event again.
     */
    fun setChecked(checked: Boolean, withAnimation: Boolean, callOnChangeListener: Boolean) {
        if (mChecked != checked) {
            internalSetChecked(checked, withAnimation, callOnChangeListener)
        }
    }

    private fun internalSetChecked(checked: Boolean, withAnimation: Boolean, callOnChangeListener: Boolean) {
        mChecked = checked
        checkMarkDrawable.setChecked(checked, withAnimation)
        refreshDrawableState()

        if (callOnChangeListener) {
            listener?.also { it(checked) }
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        }
    }

    override fun isChecked(): Boolean {
        return mChecked
    }

    override fun toggle() {
        isChecked = !mChecked
    }

    /**
     * Toggling first means the click listeners run by super already see the new state.
     */
    override fun performClick(): Boolean {
        toggle()
        return super.performClick()
    }

    /**
     * Asks super for one extra slot per added state, so mergeDrawableStates has room for
     * state_checked.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (mChecked) {
            return View.mergeDrawableStates(super.onCreateDrawableState(extraSpace + DRAWABLE_STATE_CHECKED.size),
                    DRAWABLE_STATE_CHECKED)
        } else {
            return super.onCreateDrawableState(extraSpace)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val state = Bundle()
        state.putBoolean(KEY_CHECKED, mChecked)
        state.putParcelable(KEY_SUPER_STATE, superState)

        return state
    }

    /**
     * Expects the Bundle built by onSaveInstanceState; the flag is restored without animation or
     * notification.
     */
    override fun onRestoreInstanceState(parcelable: Parcelable) {
        val state = parcelable as Bundle
        internalSetChecked(state.getBoolean(KEY_CHECKED), withAnimation = false, callOnChangeListener = false)
        super.onRestoreInstanceState(state.getParcelable(KEY_SUPER_STATE))
    }

    fun setOnCheckedChangeListener(listener: ((checked: Boolean) -> Unit)?) {
        this.listener = listener
    }
}
