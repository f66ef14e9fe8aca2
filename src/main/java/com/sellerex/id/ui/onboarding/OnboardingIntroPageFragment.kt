/*
 * First onboarding page: it shows the intro layout, reports a view to analytics when its tab is
 * selected, and advances the flow when the continue button is pressed.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class OnboardingIntroPageFragment : OnboardingFlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.intro_continue_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabling the button first keeps further taps from calling moveToNext again.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.intro_continue_button)?.let {
                    it.isEnabled = false
                }
                // Without an onboarding parent, the click only disables the button.
                onboardingFlowFragment?.moveToNext()
            }
        })
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Intro")
    }
}
