/*
 * Shows the first page of the young player login flow. Cancel drops the pending login and goes
 * back, and OK asks the parent login flow fragment to move to the next page. Either tap disables
 * both buttons first, so only one of the two actions can start. Selecting the tab records an
 * analytics view.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class YoungPlayerLoginIntroPageFragment: YoungPlayerLoginFlowPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled before anything else so OK and cancel cannot both run. The
            // pending login is then cleared before the back action.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            // Moving forward is handled by the parent flow fragment, not by this page.
            getLoginFlowFragment()?.moveToNext()
        }

        val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
        // The subtitle text key is applied with bold replacement styling.
        subtitleTextView.setTextKeyBoldReplacements("young_player_log_in_intro_description")
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step Intro")
    }
}
