/*
 * Shows a light navigation bar that holds both a back and a close button. Whichever of the two the
 * layout contains is registered as a transition view before the base setup runs. The class defines
 * no animations of its own and is open for subclassing.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

open class LightBackNavigationFragment : NavigationBaseFragment() {
    /**
     * Both getters narrow to ImageButton in the lookup but expose only View.
     */
    override val backButton: View? get() = requireView().findViewById<ImageButton>(R.id.navigation_back_button)
    override val closeButton: View? get() = requireView().findViewById<ImageButton>(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_back_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTransitionViews(listOfNotNull(backButton, closeButton))
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
    }
}
