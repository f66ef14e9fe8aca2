/*
 * This page of the login flow takes an email address, checks its format on every text change, and
 * sends a login request with the remember-me choice. validateEmail keeps localEmail and
 * emailIsValid in step with the field, and login reads those fields rather than the view text.
 * Pressing OK or Cancel disables both buttons, and only dialogDismissed turns them back on,
 * through the listener registered in onViewCreated and unregistered in onDestroyView. On success
 * the entered email and remember flag are copied into the inherited email and remember properties
 * before moving on.
 */
package com.sellerex.id.ui.login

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
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo

import kotlinx.android.synthetic.main.fragment_login_enter_email_page.*

internal class LoginEnterEmailPageFragment : LoginFlowPageFragment(), DialogDismissListener {
    // Holds the trimmed field text as of the last validation, and login sends this value, so it is
    // only current after validateEmail has run.
    private var localEmail: String = ""
    private var emailIsValid: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)

        // The field is prefilled from the inherited email before validation, so the checkmark and
        // OK dimming match the restored value.
        emailEditText.setText(email)

        // This explicit call is needed because the watcher is added after setText and never sees
        // the initial text.
        validateEmail()

        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        emailEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                loginEnterEmailScrollView.smoothScrollTo(v)
            } else {
                // Let LoginFlowFragment handle the keyboard dismiss
                v.post {
                    loginFlowFragment?.hideKeyboardUnless {
                        it is EditText
                    }
                }
            }
        }

        rememberCheckBoxRow.setOnClickListener {
            rememberCheckBox.toggle()
        }

        rememberInfoButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                    "Log In Progress Step 1",
                    "click", "Remember me info")
            mainActivity?.showRememberMeInfoDialogPopup(it)
        }

        cancelButton.setOnClickListener {
            // Disabling both buttons stops a double tap from sending a second request or back
            // action.
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingLogin()
            mainActivity?.backAction()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 1")

        // When "remember" is already set but the checkbox is not yet checked,
        // animate the check mark in after a short delay.
        if (remember && !rememberCheckBox.isChecked) {
            // The safe call covers the view being destroyed during the 500 ms delay.
            rememberCheckBox.postDelayed({ rememberCheckBox?.setChecked(true, true, false) }, 500)
        }
    }

    private fun validateEmail() {
        // The synthetic lookup is null after the view is destroyed, so late calls return here.
        if (emailEditText == null) {
            return
        }

        localEmail = emailEditText.text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)

        // The pop-in plays only on the hidden-to-valid transition; for example, typing more
        // characters into an already valid address leaves the visible checkmark unanimated.
        if (validImageView.visibility == View.GONE && emailIsValid) {
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f
            validImageView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
        }

        validImageView.visibility = if (emailIsValid) View.VISIBLE else View.GONE

        okButton.setDimmed(!emailIsValid)
    }

    private fun login() {
        // Emptiness is checked before validity, so a blank field gets the missing-data message
        // rather than the invalid-address one.
        if (localEmail.isEmpty()) {
            mainActivity?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!emailIsValid) {
            mainActivity?.showErrorMessagePopup("invalid_email_address")
            return
        }

        // These locals keep the callbacks using the values that were sent, even if the field is
        // edited while the request is pending.
        val localEmail = localEmail
        val isChecked = rememberCheckBox.isChecked

        SupercellId.sharedServices.ingameAccountApi.login(localEmail, isChecked, forcedLogin).subscribeUiWith(
                this,
                { _, _ ->
                    SupercellId.setPendingLoginWithEmail(localEmail, isChecked)

                    SupercellId.sharedServices.analytics.trackEvent(
                            "Remember me",
                            "Selection", if (isChecked) "true" else "false")

                    // The inherited state is written only on success, so a failed request keeps
                    // the previous email and remember values.
                    email = localEmail
                    remember = isChecked

                    loginFlowFragment?.moveToNext()
                },
                { _, e ->
                    mainActivity?.showErrorMessagePopup(e)
                })
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Re-enabling on any dialog dismissal, such as an error popup, lets the user retry after a
        // failure.
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
