/*
 * Shows the final confirmation step for turning off account protection, with one button that
 * cancels and one that confirms. Cancelling clears the pending deactivation and goes back.
 * Confirming sends the email authentication token from details to the deactivate-confirm API,
 * chains a profile refresh, and on success clears the pending state and goes back. Both buttons
 * are disabled on any tap and re-enabled in dialogDismissed. For that to work, the fragment
 * registers as a dismiss listener in onViewCreated and must unregister in onDestroyView.
 */
package com.sellerex.id.ui.deactivateaccountprotection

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
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class DeactivateAccountProtectionConfirmPageFragment: DeactivateAccountProtectionFlowPageFragment(), DialogDismissListener {
    override val headProgress: Int? = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_deactivate_account_protection_confirm_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered so a dismissed dialog re-enables the buttons. This is paired with
        // unregistering in onDestroyView.
        mainActivity?.registerDialogDismissListener(this)

        val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
        // The subtitle text comes from this key, with black as the modifier colour.
        subtitleTextView.setTextKeyWithModifiers(
            "disable_account_protection_confirm_description",
            ResourcesCompat.getColor(resources, R.color.black, null)
        )

        // Both buttons are disabled before anything else, so repeated taps cannot start a second
        // action.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingAccountProtectionDeactivate()
            mainActivity?.backAction()
        }

        // After a confirm tap, the buttons come back only through dialogDismissed.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            deactivateAccountProtectionConfirm()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Must happen once the view is gone, because dialogDismissed calls requireView, which
        // throws without a view.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Deactivate Account Protection Progress Step 3")
    }

    private fun deactivateAccountProtectionConfirm() {
        // Without a token no request is sent, and a generic error popup is shown instead.
        val emailAuthenticationToken = details?.emailAuthenticationToken
        if (emailAuthenticationToken == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }

        // The result handlers receive the fragment as a parameter and use that rather than this.
        SupercellId.sharedServices.accountApi.deactivateAccountProtection.confirm(emailAuthenticationToken).then {
            // Refresh the local profile
            SupercellId.sharedServices.profile.getProfile()
        }.subscribeUiWith(this,
            success = { fragment, _ ->
                SupercellId.clearPendingAccountProtectionDeactivate()
                fragment.mainActivity?.backAction()
            },
            fail = { fragment, e ->
                fragment.mainActivity?.showErrorMessagePopup(e)
                if (e is ApiError && e.error == "disable_account_protection_expired") {
                    // Only the expired error also drops the pending state and leaves the page.
                    // Other errors just show the popup and keep the page for another try.
                    SupercellId.clearPendingAccountProtectionDeactivate()
                    fragment.mainActivity?.backAction()
                }
            })
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Any dialog dismissal re-enables both buttons, whichever dialog it was.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
