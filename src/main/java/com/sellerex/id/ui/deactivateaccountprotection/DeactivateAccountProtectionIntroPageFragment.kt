/*
 * Shows the opening page of the deactivation flow with a cancel and a continue button. Cancel
 * clears any pending deactivation and goes back. Continue asks the account API to send a PIN to
 * the stored email, saves the returned email state into `details` and advances the flow. The page
 * listens for dialog dismissals so it can re-enable both buttons after an error popup closes.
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
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class DeactivateAccountProtectionIntroPageFragment: DeactivateAccountProtectionFlowPageFragment(), DialogDismissListener {

    override val headProgress: Int?
        get() = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_deactivate_account_protection_intro_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in `onDestroyView`, so `dialogDismissed` only touches this
        // page while its view exists.
        getMainActivity(this)?.registerDialogDismissListener(this)
        requireView().findViewById<TextView>(R.id.subtitleTextView).setTextKeyWithModifiers(
                "disable_account_protection_intro_description",
                ResourcesCompat.getColor(resources, R.color.black, null))

        // Both buttons are disabled on either tap to block a second action while one is in
        // progress.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            // don't remember any detail in this case
            SupercellId.clearPendingAccountProtectionDeactivate()
            getMainActivity(this)?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            authenticateEmail()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity(this)?.unregisterDialogDismissListener(this)
    }

    private fun authenticateEmail() {
        // Without an email no request is made; a generic error popup is shown instead.
        val email = details?.email ?: run {
            getMainActivity(this)?.showErrorMessagePopup("generic")
            return
        }

        // On success, the copied details go through the inherited setter, which also records the
        // pending deactivation because `emailState` is now set, and then the PIN page is shown.
        SupercellId.sharedServices.accountApi.deactivateAccountProtection.startPinAuthenticationForEmail(email)
                .subscribeUiWith(this,
                        { _, it ->
                            details = details?.copy(emailState = it)
                            flowFragment?.moveToNext()
                        },
                        { _, it ->
                            getMainActivity(this)?.showErrorMessagePopup(it)
                            // An expired request also drops the pending state and leaves the flow,
                            // besides the popup.
                            if (it is ApiError && it.error == "disable_account_protection_expired") {
                                SupercellId.clearPendingAccountProtectionDeactivate()
                                getMainActivity(this)?.backAction()
                            }
                        })
    }

    override fun onTabSelected() {
        // Fires when this page becomes the selected tab, not when its view is created.
        SupercellId.sharedServices.analytics.trackView("Deactivate Account Protection Progress Step Intro")
    }

    /**
     * Any dismissed dialog re-enables both buttons, so the user can retry after an error popup.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
