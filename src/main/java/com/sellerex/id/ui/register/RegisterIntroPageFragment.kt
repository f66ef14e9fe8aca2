package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.view.WidthAdjustingMultilineButton

class RegisterIntroPageFragment : RegisterFlowPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both buttons are disabled first so a repeated tap cannot trigger a second back or move.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            // The pending registration is cleared before leaving, so the flow is not reopened from
            // it.
            SupercellId.clearPendingRegistration()
            getMainActivity(this@RegisterIntroPageFragment)?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            getRegisterFlowFragment()?.moveToNext()
        }
    }


    // FlowPageFragment

    override fun onTabSelected() {
        // This is tracked each time the page is selected, not only when it is created.
        SupercellId.sharedServices.analytics.trackView("Register Progress Step Start")
    }
}
