/*
 * Runs the email step of the young-player login flow. Each edit re-validates the trimmed address,
 * shows or hides a checkmark, and dims the OK button. OK sends the address and the remember-me
 * choice to the young-player login API. On success it records a pending login, copies both values
 * into the flow's shared email and remember fields, and advances the flow; on failure it shows an
 * error popup. Button taps disable both buttons, and any dialog dismissal reported by the main
 * activity re-enables them, so the listener is registered in onViewCreated and unregistered in
 * onDestroyView.
 */
package com.sellerex.id.ui.youngplayer.login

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
import com.sellerex.id.ui.login.showRememberMeInfoDialogPopup
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_young_player_login_enter_email_page.view.*

internal class YoungPlayerLoginEnterEmailPageFragment : YoungPlayerLoginFlowPageFragment(), DialogDismissListener {

    // Trimmed field text, refreshed on every edit by validateEmail; login reads this copy rather
    // than the view.
    private var localEmail: String = ""
    private var emailIsValid = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getMainActivity()?.registerDialogDismissListener(this)

        // Prefills from the flow's stored email, then validates once so the checkmark and OK
        // dimming match the prefilled text before any edit.
        requireView().emailEditText.setText(email)

        validateEmail()
        requireView().emailEditText.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }
        })

        requireView().emailEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().loginEnterEmailScrollView.smoothScrollTo(v)
            } else {
                // Posting defers the keyboard check until focus has moved, and the predicate
                // matches EditText views.
                v.post { getLoginFlowFragment()?.hideKeyboardUnless { it is EditText } }
            }
        }

        requireView().rememberCheckBoxRow.setOnClickListener {
            requireView().rememberCheckBox.toggle()
        }

        requireView().rememberInfoButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                    "Young Player Log In Progress Step 1", "click",
                    "Remember me info"
            )
            getMainActivity()?.showRememberMeInfoDialogPopup(it)
        }

        // Both buttons are disabled first so a second tap cannot act before navigation; the
        // pending login is cleared before going back.
        requireView().cancelButton.setOnClickListener {
            requireView().okButton.isEnabled = false
            requireView().cancelButton.isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }

        requireView().okButton.setOnClickListener {
            requireView().okButton.isEnabled = false
            requireView().cancelButton.isEnabled = false
            login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step 1")

        // If the flow already remembers the user, the box is checked after 500 ms, going through
        // the nullable view in case the page is destroyed by then.
        if (this.remember && !requireView().rememberCheckBox.isChecked) {
            requireView().rememberCheckBox.postDelayed({
                view?.rememberCheckBox?.setChecked(true, true, false) // the view may be gone by then
            }, 500)
        }
    }

    private fun validateEmail() {
        localEmail = requireView().emailEditText.text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)

        // Pop the checkmark in when the address first becomes valid
        if (requireView().validImageView.visibility == View.GONE && emailIsValid) {
            // Runs only on the change from hidden to valid, so further valid edits do not replay
            // the 0-to-1 scale pop over 300 ms.
            requireView().validImageView.scaleX = 0F
            requireView().validImageView.scaleY = 0F
            requireView().validImageView.animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
        }

        requireView().validImageView.visibility = if (emailIsValid) View.VISIBLE else View.GONE

        // Dimmed rather than disabled, so taps on an invalid address still reach login and its
        // error popups.
        requireView().okButton.setDimmed(!emailIsValid)
    }

    private fun login() {
        // Empty input reports missing data, while non-empty but invalid input reports a bad
        // address.
        if (localEmail.isEmpty()) {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        } else if (!emailIsValid) {
            getMainActivity()?.showErrorMessagePopup("invalid_email_address")
            return
        }

        // Snapshots the email and checkbox state at send time, so the success callback stores
        // exactly what was sent even if the field changes meanwhile.
        val localEmail = this.localEmail
        val localRemember = requireView().rememberCheckBox.isChecked

        // forcedLogin comes from the flow page base class.
        SupercellId.sharedServices.ingameAccountApi.loginYoungPlayer(localEmail, localRemember, forcedLogin)
                .subscribeUiWith(this, { _, it ->
                    SupercellId.setPendingLoginWithEmail(localEmail, localRemember)

                    SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection",
                            if (localRemember) "true" else "false")

                    email = localEmail
                    remember = localRemember

                    getLoginFlowFragment()?.moveToNext()
                }, { _, it ->
                    getMainActivity()?.showErrorMessagePopup(it)
                })
    }

    // Any dismissed dialog re-enables both buttons, undoing the lock set by the OK and cancel
    // handlers.
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().okButton.isEnabled = true
        requireView().cancelButton.isEnabled = true
    }
}
