/*
 * Shows the intro step of the login flow: it picks a subtitle text key and wires the OK and Cancel
 * buttons. OK disables both buttons and asks the enclosing login flow to advance. Cancel disables
 * both buttons, clears the pending login and runs the main activity's back action. Selecting the
 * tab records an analytics view.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LoginIntroPageFragment : LoginFlowPageFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_login_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The full description is used only when a game account token is present and the login
        // isn't forced; an empty token or forcedLogin falls back to the load-only text.
        val subtitleKey = if (SupercellId.sharedServices.configuration.gameAccountToken.isNotEmpty() && !forcedLogin) "log_in_intro_description" else "log_in_intro_description_load_only"
        requireView().findViewById<TextView>(R.id.subtitleTextView).setTextKey(subtitleKey)
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled before acting, so further taps can't start another cancel
            // or advance.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity(this)?.backAction()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            // When loginFlowFragment is null, both buttons stay disabled and nothing advances.
            loginFlowFragment?.moveToNext()
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step Intro")
    }
}
