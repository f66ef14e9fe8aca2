/*
 * Base page fragment that makes the root view focusable ahead of its children, requests focus for
 * it after layout, and clears focus and the keyboard whenever the page is touched.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

abstract class FlowPageFragment : ViewPagerPageFragment() {

    open val headProgress: Int? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewGroup = view as? ViewGroup

        viewGroup?.isFocusable = true
        viewGroup?.isFocusableInTouchMode = true
        viewGroup?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

        // Touching the page hides the keyboard and drops the current focus
        viewGroup?.setOnTouchListener { _, _ ->
            activity?.hideKeyboard()
            activity?.currentFocus?.clearFocus()
            // Returning false leaves the touch unconsumed, so children still get their clicks and
            // scrolls.
            false
        }

        // Posted so the focus request runs once the view is attached and laid out.
        viewGroup?.post {
            viewGroup.requestFocus()
        }
    }

    open fun onTabWillBecomeSelected() {

    }
}
