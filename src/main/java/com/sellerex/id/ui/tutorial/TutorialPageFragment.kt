/*
 * Base class for the text pages, shared by the cover and content fragments. It sends button
 * presses to the parent TutorialFragment and logs a screen view with the page's stored analytics
 * label whenever its tab is selected.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ViewPagerPageFragment

internal abstract class TutorialPageFragment : ViewPagerPageFragment() {

    /**
     * Read once, on first use. If the arguments or the label are missing it stays null, and no
     * screen view is tracked.
     */
    private val analyticsLabel by lazy { arguments?.getString(ANALYTICS_LABEL) }
    private val tutorialFragment get() = parentFragment as? TutorialFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every subclass layout must contain a Button with id button, since this lookup is not
        // null-checked. Presses do nothing when the parent is not a TutorialFragment.
        requireView().findViewById<Button>(R.id.button).setOnClickListener {
            tutorialFragment?.onButtonPress()
        }
    }

    override fun onTabSelected() {
        analyticsLabel?.let {
            SupercellId.sharedServices.analytics.trackView(it)
        }
    }

    companion object {

        const val ANALYTICS_LABEL = "analyticsLabel"
    }
}
