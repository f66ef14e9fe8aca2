/*
 * Confirm step of the enable-account-protection flow. The negative button drops the pending
 * modification and goes back. The positive button sends the email, phone and recovery-codes tokens
 * held in details to the confirm endpoint, reloads the profile, and then advances the flow. Both
 * buttons disable themselves on tap and are re-enabled only through dialogDismissed. The page
 * registers for that callback with the main activity while its view exists and unregisters in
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
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EnableAccountProtectionConfirmPageFragment : EnableAccountProtectionFlowPageFragment(), DialogDismissListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enable_account_protection_confirm_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dialogDismissed calls requireView, which throws once the view is destroyed. That is why
        // this registration is paired with the unregister call in onDestroyView.
        getMainActivity()?.registerDialogDismissListener(this@EnableAccountProtectionConfirmPageFragment)

        val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
        subtitleTextView.setTextKeyWithModifiers("enable_account_protection_confirm_description",
            ResourcesCompat.getColor(resources, R.color.black, null))

        val negativeButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
        negativeButton.setOnClickListener {
            // Both buttons are disabled so that neither action can start while the other is
            // running.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingAccountProtectionModification()
            getMainActivity()?.backAction()
        }

        val positiveButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
        positiveButton.setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            enableAccountProtectionConfirm()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this@EnableAccountProtectionConfirmPageFragment)
    }

    override val headProgress = 2

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 5")
    }

    private fun enableAccountProtectionConfirm() {
        // All three tokens must be present. If any one is null, or details itself is null, no
        // request is sent and only a generic error popup is shown.
        val emailAuthenticationToken = details?.emailAuthenticationToken
        val phoneAuthenticationToken = details?.phoneAuthenticationToken
        val recoveryCodesToken = details?.recoveryCodesToken

        if (emailAuthenticationToken != null && phoneAuthenticationToken != null &&
            recoveryCodesToken != null) {

            SupercellId.sharedServices.accountApi.enableAccountProtection.confirm(emailAuthenticationToken,
                phoneAuthenticationToken, recoveryCodesToken)
                .then {
                    SupercellId.sharedServices.profile.getProfile()
                }
                .subscribeUiWith(this@EnableAccountProtectionConfirmPageFragment, { _, it ->
                    SupercellId.clearPendingAccountProtectionModification()
                    // The pending modification is cleared before advancing, so the flow moves on
                    // with no leftover pending state.
                    flowFragment?.moveToNext()
                }, { _, error ->
                    getMainActivity()?.showErrorMessagePopup(error)

                    // Only the expired-request error drops the pending modification and leaves the
                    // page. Any other error just shows its popup and keeps the user here with the
                    // buttons disabled until a dialog dismissal re-enables them.
                    if (error is ApiError && error.error == "enable_account_protection_expired") {
                        SupercellId.clearPendingAccountProtectionModification()
                        getMainActivity()?.backAction()
                    }
                })
        } else {
            getMainActivity()?.showErrorMessagePopup("generic")
        }
    }

    /**
     * Reacts to any dialog dismissal the activity reports, not only to popups this page opened. It
     * re-enables both buttons so the user can retry.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
