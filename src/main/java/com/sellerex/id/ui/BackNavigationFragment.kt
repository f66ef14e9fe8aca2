/*
 * Inflates a navigation bar layout holding back and close buttons and hands both buttons to the
 * navigation base class. It also lists their ids as shared elements, which BackStack reads by
 * reflection so matching buttons can carry over between navigation fragments.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

internal open class BackNavigationFragment : NavigationBaseFragment() {

    /**
     * Looked up from the current view on each access, so it throws if read before onCreateView or
     * after the view is destroyed.
     */
    override val backButton: View get() {
        return view!!.findViewById<ImageButton>(R.id.navigation_back_button)
    }

    override val closeButton: View get() {
        return view!!.findViewById<ImageButton>(R.id.navigation_close_button)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Called before super.onViewCreated so the buttons are registered when the base class's
        // own setup runs.
        setTransitionViews(listOfNotNull(backButton, closeButton))
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        // Looked up by name through reflection, so it has to be a public static field
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
    }
}
