/*
 * Page of the change-email flow where the user enters the new address. Every text change re-runs
 * validation, which trims the input, shows a checkmark that pops in when the address turns valid,
 * and dims the continue button while it is not valid. Either button disables both buttons before
 * acting. Continue starts PIN authentication for the address, then either stores the result in the
 * flow's details and advances, or shows an error. The fragment registers itself as a
 * dialog-dismiss listener while its view exists, and each dismissal re-enables both buttons.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo

import kotlinx.android.synthetic.main.fragment_change_email_enter_future_email_page.*

class ChangeEmailEnterFutureEmailPageFragment : ChangeEmailFlowPageFragment(), DialogDismissListener {

    override val headProgress: Int? = 1

    // Result of the last validateEmail run, read by proceed.
    private var emailIsValid = false

    private var localEmail: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_enter_future_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets dialogDismissed re-enable the buttons; removed again in onDestroyView.
        getMainActivity()?.registerDialogDismissListener(this)

        emailEditText.setText(changeEmailDetails?.futureEmail)
        // Run once for the prefilled address so the checkmark and button match it before any edit.
        validateEmail()
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        emailEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                scroll_view.smoothScrollTo(v)
            } else {
                // Keep the keyboard open only if focus moved to another text field
                v.post(object : Runnable {
                    override fun run() {
                        changeEmailFlowFragment?.hideKeyboardUnless { it is EditText }
                    }
                })
            }
        }

        negative_button.setOnClickListener {
            // Disabling both first stops a second tap from starting another action.
            positive_button.isEnabled = false
            negative_button.isEnabled = false

            SupercellId.clearPendingEmailChange()

            getMainActivity()?.backAction()
        }
        positive_button.setOnClickListener {
            positive_button.isEnabled = false
            negative_button.isEnabled = false

            proceed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Change Email Progress Step 3")
    }

    private fun validateEmail() {
        // Returns early when the field view is not available.
        if (emailEditText == null) return

        val emailInput = emailEditText.text.toString()
        localEmail = emailInput.trim()

        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)
        // Animates only when the checkmark goes from hidden to valid, so the pop plays once
        // instead of on every keystroke.
        if (validImageView.visibility == View.GONE && emailIsValid) {
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f
            validImageView.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(bezierOvershootCheckmark).start()
        }
        validImageView.visibility = if (emailIsValid) View.VISIBLE else View.GONE

        // The button is only dimmed here, not disabled, so a tap still reaches proceed and its
        // error popups.
        positive_button.setDimmed(!emailIsValid)
    }

    private fun proceed() {
        // Checked before validity so a blank field reports missing data rather than an invalid
        // address.
        if (localEmail.isEmpty()) {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!emailIsValid) {
            getMainActivity()?.showErrorMessagePopup("invalid_email_address")
            return
        }

        // Captured so the success handler stores the address that was sent, even if the field
        // changes while the request runs.
        val email = localEmail

        // On success the details get the sent address and the returned state, then the flow moves
        // on; on failure the error is shown. The buttons stay disabled until dialogDismissed runs.
        SupercellId.sharedServices.accountApi.emailChange.startPinAuthenticationForFutureEmail(email)
            .subscribeUiWith(this,
                success = { receiver, it ->
                    receiver.changeEmailDetails = receiver.changeEmailDetails?.copy(futureEmail = email, futureEmailState = it)
                    receiver.changeEmailFlowFragment?.moveToNext()
                },
                fail = { receiver, it ->
                    receiver.getMainActivity()?.showErrorMessagePopup(it)
                })
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Undoes the disabling done by both click handlers.
        positive_button.isEnabled = true
        negative_button.isEnabled = true
    }
}
