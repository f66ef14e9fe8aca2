/*
 * Shows a light navigation bar with only a close button, which is registered as a transition view
 * and sprung in on entry. It does not override animateExit, so exit behaviour comes from the base
 * class.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.springEntry

class LightNavigationFragment : NavigationBaseFragment() {
    override val closeButton: View? get() = requireView().findViewById<ImageButton>(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTransitionViews(listOfNotNull(closeButton))
        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateEntry(view: View) {
        // Passes 500 when isMobileLandscape holds for the current resources and 300 otherwise.
        // closeButton goes through requireView, so this call needs a live view.
        closeButton?.springEntry(if (isMobileLandscape(resources)) 500 else 300)
    }

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_close_button)
    }
}
