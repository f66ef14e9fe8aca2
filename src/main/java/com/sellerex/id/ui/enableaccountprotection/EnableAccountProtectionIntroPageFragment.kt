/*
 * Shows the opening page of the account protection flow, with reset wording when the loaded
 * profile already has account protection and intro wording otherwise. Pressing either button first
 * disables both; cancel clears the pending modification and goes back, while confirm asks the
 * server to start PIN authentication for the email in details. On success the returned email state
 * is copied into details and the flow advances. On failure an error popup is shown, and the
 * buttons are re-enabled by dialogDismissed, which receives calls only between onViewCreated and
 * onDestroyView.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EnableAccountProtectionIntroPageFragment: EnableAccountProtectionFlowPageFragment(), DialogDismissListener {

    override val headProgress: Int? get() {
        return -1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enable_account_protection_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister call in onDestroyView, so dialogDismissed, which uses
        // requireView, is not reached after the view is gone.
        getMainActivity(this)?.registerDialogDismissListener(this)

        // Any null link in the chain (no state, profile or protection) selects the intro branch,
        // where the title and buttons keep their layout texts.
        val accountProtection = SupercellId.sharedServices.profile.state?.profile?.accountProtection
        if (accountProtection != null)
        {
            view.findViewById<TextView>(R.id.titleTextView).setTextKey("enable_account_protection_reset_heading")
            view.findViewById<TextView>(R.id.subtitleTextView).setTextKeyWithModifiers("enable_account_protection_reset_description", ResourcesCompat.getColor(resources, R.color.black, null))
            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setTextKey("enable_account_protection_reset_btn_cancel")
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setTextKey("enable_account_protection_reset_btn_ok")
        }
        else
        {
            view.findViewById<TextView>(R.id.subtitleTextView).setTextKeyWithModifiers("enable_account_protection_intro_description", ResourcesCompat.getColor(resources, R.color.black, null))
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            // Both buttons are disabled before acting, so a second tap cannot fire back navigation
            // or the authentication request again.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingAccountProtectionModification()
            getMainActivity(this)?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            authenticateEmail()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        getMainActivity(this)?.unregisterDialogDismissListener(this)
    }

    private fun authenticateEmail() {
        // If details or its email is null, a generic popup is shown and the buttons stay disabled
        // until a dialog dismissal re-enables them.
        val email = details?.email
        if (email == null) {
            getMainActivity(this)?.showErrorMessagePopup("generic")
            return
        }

        SupercellId.sharedServices.accountApi
                .enableAccountProtection
                .startPinAuthenticationForEmail(email).subscribeUiWith(
            this,
            { fragment, emailState ->
                fragment.details = fragment.details?.copy(emailState = emailState)
                // The state the server returns is stored before the next page reads details.
                fragment.flowFragment?.moveToNext()
            }, { fragment, exception ->
                getMainActivity(fragment)?.showErrorMessagePopup(exception)
                // Errors that are not ApiError become null here, so only the expired error clears
                // the pending modification and leaves the page; other errors show the popup alone.
                val apiError = exception as? ApiError
                if (apiError?.error == "enable_account_protection_expired")
                {
                    SupercellId.clearPendingAccountProtectionModification()
                    getMainActivity(fragment)?.backAction()
                }
            })
    }

    override fun onTabSelected() {
        // Tracked on every selection of this tab, not once per view creation.
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step Intro")
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Re-enables both buttons after any dialog dismissal, undoing the disabling done by the
        // click listeners.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
