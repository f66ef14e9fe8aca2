/*
 * A FrameLayout whose optional touchInterceptor lambda can claim touch events before its children
 * get them.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

internal class TouchInterceptingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Receives this layout and each event. Returning true intercepts the gesture. When unset or
     * false, FrameLayout's default interception applies.
     */
    var touchInterceptor: ((TouchInterceptingFrameLayout, MotionEvent) -> Boolean)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        touchInterceptor?.let {
            if (it(this, ev))
                return true
        }

        return super.onInterceptTouchEvent(ev)
    }
}
