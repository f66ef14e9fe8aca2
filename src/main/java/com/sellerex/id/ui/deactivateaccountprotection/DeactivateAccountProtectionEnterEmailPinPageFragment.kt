/*
 * Runs the step of turning off account protection where the user enters the PIN sent to their
 * email, then trades that PIN and the stored email state for a token. The page reads and writes
 * the `details` shared through its flow parent. `emailState` goes into the verify call, and the
 * returned state is saved as `emailAuthenticationToken` before `flowFragment` moves on. Each
 * button tap disables both buttons, and `dialogDismissed` turns them back on, so closing an error
 * popup unlocks them again. The page registers as a dismiss listener when its view is created and
 * unregisters when the view is destroyed.
 */
package com.sellerex.id.ui.deactivateaccountprotection

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_deactivate_account_protection_enter_email_pin_page.*
import kotlinx.android.synthetic.main.fragment_deactivate_account_protection_enter_email_pin_page.view.*

class DeactivateAccountProtectionEnterEmailPinPageFragment : DeactivateAccountProtectionFlowPageFragment(), DialogDismissListener {

    override val headProgress: Int? = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deactivate_account_protection_enter_email_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getMainActivity()?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        // Cancelling clears the pending deactivation before going back, and both buttons are
        // disabled first so a second tap does nothing during navigation.
        view.negative_button.setOnClickListener {
            view.positive_button.isEnabled = false
            view.negative_button.isEnabled = false

            SupercellId.clearPendingAccountProtectionDeactivate()
            getMainActivity()?.backAction()
        }

        view.positive_button.setOnClickListener {
            view.positive_button.isEnabled = false
            view.negative_button.isEnabled = false

            verifyPin()
        }

        // Sets the dimmed state at start to match the listener below. `verifyPin` still checks
        // completeness itself and shows "invalid_pin" if the PIN is short.
        view.positive_button.setDimmed(!view.pinEditText.isPinComplete())

        view.pinEditText.setOnPinChangedListener { editText, _ ->
            positive_button.setDimmed(!editText.isPinComplete())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Offer a PIN found on the clipboard once the view is laid out
        pinEditText?.apply {
            post {
                testClipboardForPin()
            }
        }
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        // Each time this tab is about to show, the subtitle is rebuilt from `details` and the PIN
        // is cleared.
        view?.pinEditText?.setPin("")
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Deactivate Account Protection Progress Step 1")
    }

    private fun updateSubtitleTextView() {
        // If `details` or its email is null, the subtitle is left as it was.
        val email = details?.email ?: return
        subtitleTextView?.setTextKey(
            "disable_account_protection_enter_email_pin_description",
            *arrayOf("email address" to SpannableStringBuilder().appendText(
                EmailUtil.toLineBreakHintsFormattedEmail(email),
                ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            ))
        )
    }

    private fun verifyPin() {
        val emailState = details?.emailState
        val pin = pinEditText.getText().toString()

        // With no email state, a generic error appears. Both buttons stay disabled until that
        // popup is dismissed.
        if (emailState == null) {
            getMainActivity()?.showErrorMessagePopup("generic")
            return
        }

        if (pinEditText.isPinComplete()) {
            SupercellId.sharedServices.accountApi.deactivateAccountProtection.completePinAuthenticationForEmail(emailState, pin)
                .subscribeUiWith(this, { _, state: String ->
                    details = details?.copy(emailAuthenticationToken = state)
                    // `details` is replaced with a copy holding the new token before moving on, so
                    // later pages read the token from it.
                    flowFragment?.moveToNext()
                }, { _, error ->
                    getMainActivity()?.showErrorMessagePopup(error)

                    // An expired request shows its popup, then ends the flow the same way the
                    // cancel button does.
                    if (error is ApiError && error.error == "disable_account_protection_expired") {
                        SupercellId.clearPendingAccountProtectionDeactivate()
                        getMainActivity()?.backAction()
                    }
                })
        } else {
            getMainActivity()?.showErrorMessagePopup("invalid_pin")
        }
    }

    // Fires for any dismissed dialog and undoes the disabling done in both click handlers.
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        view?.positive_button?.isEnabled = true
        view?.negative_button?.isEnabled = true
    }
}
