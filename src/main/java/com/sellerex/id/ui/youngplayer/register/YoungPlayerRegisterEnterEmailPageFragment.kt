/*
 * Runs the email step of a young player registration flow. Each edit in either text field reruns
 * validateEmail, which caches the results in the fields below, shows or hides two checkmark icons
 * and sets the OK button's dimmed state. OK disables both buttons and calls create(), which checks
 * the cached flags before sending the email to the account API. On success it records a pending
 * registration, saves the email on the page and moves the flow on. While the view exists the
 * fragment listens for dialog dismissals, so closing an error popup re-enables both buttons.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.ui.remoteassets.setTextKeyURLSpan
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_young_player_register_enter_email_page.*

internal class YoungPlayerRegisterEnterEmailPageFragment : YoungPlayerRegisterFlowPageFragment(), DialogDismissListener {

    // Written only by validateEmail and read by create(), so create() acts on the state from the
    // last edit.
    private var emailIsValid = false
    private var emailsMatch = false
    // Trimmed text of the first field.
    private var localEmail = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister call in onDestroyView; the dismiss callback is what turns the
        // buttons back on after a failed attempt.
        getMainActivity(this)?.registerDialogDismissListener(this)

        titleTextView.setTextKeyBoldReplacements("young_player_register_email_heading_v2")

        emailEditText.setText(email)
        // Validation runs once before any edit, so the icons and the OK button match the prefilled
        // text.
        validateEmail()
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }
        })
        // Focus loss is posted so the keyboard check runs after focus has moved, and the predicate
        // passed in matches EditText views.
        emailEditText.onFocusChangeListener = View.OnFocusChangeListener { view, wasFocused ->
            if (wasFocused) {
                registerEnterEmailScrollView.smoothScrollTo(view)
            } else {
                view.post {
                    registerFlowFragment?.hideKeyboardUnless { it is EditText }
                }
            }
        }
        confirmEditText.onFocusChangeListener = View.OnFocusChangeListener { view, wasFocused ->
            if (wasFocused) {
                registerEnterEmailScrollView.smoothScrollTo(view)
            } else {
                view.post {
                    registerFlowFragment?.hideKeyboardUnless { it is EditText }
                }
            }
        }
        confirmEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }
        })

        // Both buttons are disabled at once so a second tap cannot start a second action.
        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingRegistration()
            getMainActivity(this)?.backAction()
        }
        // Nothing here turns the buttons back on; that happens in dialogDismissed, for example
        // after an error popup closes.
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            create()
        }

        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        termsTextView.linksClickable = true
        // The view is hidden when the resolved URL is empty.
        termsTextView.setTextKeyURLSpan("young_player_register_terms_text_v2",
                "young_player_register_terms_url", cb = { view, url ->
            view.visibility = if (url.isNotEmpty()) View.VISIBLE else View.GONE
        })

        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.linksClickable = true
        privacyTextView.setTextKeyURLSpan("young_player_register_privacy_text_v2",
                "young_player_register_privacy_url", cb = { view, url ->
            view.visibility = if (url.isNotEmpty()) View.VISIBLE else View.GONE
        })

        // The lambda returns the text unchanged; it only hides the view when that text is empty.
        trustedAdultInfoTextView.setTextKey("young_player_register_trusted_adult_info_v2") { view, str ->
            view.visibility = if (str.isNotEmpty()) View.VISIBLE else View.GONE
            str
        }
        trustedAdultInfoTextView.paint.isUnderlineText = true

        trustedAdultInfoTextView.setOnClickListener {
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            getMainActivity(this)?.showMessagePopup(
                    "trusted_adult_info_heading",
                    "trusted_adult_info_description",
                    "trusted_adult_info_btn"
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity(this)?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
    }

    private fun validateEmail() {
        val email = emailEditText.text.toString()
        localEmail = email.trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)
        // The pop-in animation runs only when the icon goes from hidden to valid. The scale is
        // reset to 0 and grows to 1 over 300 ms, so further valid edits do not replay it.
        if (validImageView.visibility == View.GONE && emailIsValid) {
            validImageView.scaleX = 0F
            validImageView.scaleY = 0F
            validImageView.animate().scaleX(1F).scaleY(1F).setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark).start()
        }
        validImageView.setVisibility(if (emailIsValid) View.VISIBLE else View.GONE)

        val confirmEmail = confirmEditText.text.toString()
        emailsMatch = confirmEmail.trim() == localEmail
        if (confirmValidImageView.visibility == View.GONE && emailIsValid && emailsMatch) {
            confirmValidImageView.scaleX = 0F
            confirmValidImageView.scaleY = 0F
            confirmValidImageView.animate().scaleX(1F).scaleY(1F).setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark).start()
        }
        confirmValidImageView.setVisibility(if (emailIsValid && emailsMatch) View.VISIBLE else View.GONE)

        // Only the dimmed state follows the flags and isEnabled is left alone. A tap on an
        // incomplete form therefore still reaches create() and its error popups.
        okButton.setDimmed(!emailIsValid || !emailsMatch)
    }

    private fun create() {
        // The checks run in a fixed order: empty, then mismatch, then invalid. With "abc" in the
        // first field and an empty confirm field, the mismatch message is shown, not the
        // invalid-address one.
        if (localEmail.isEmpty()) {
            getMainActivity(this)?.showErrorMessagePopup("missing_required_data")

            return
        }

        if (!emailsMatch) {
            getMainActivity(this)?.showErrorMessagePopup("email_addresses_do_not_match")

            return
        }

        if (!emailIsValid) {
            getMainActivity(this)?.showErrorMessagePopup("invalid_email_address")

            return
        }

        // The value is copied before the async call, so the success callback uses the email that
        // was sent even if later edits change localEmail.
        val email = localEmail

        // The callbacks receive the fragment as f and use it instead of this.
        SupercellId.sharedServices.ingameAccountApi.createYoungPlayer(email)
                .subscribeUiWith(this, success = { f, _ ->
                    SupercellId.setPendingRegistrationWithEmail(email, acceptMarketing = false)

                    f.email = email
                    f.registerFlowFragment?.moveToNext()
                }, fail = { f, e ->
                    getMainActivity(f)?.showErrorMessagePopup(e)
                })
    }

    // Runs for any dismissed dialog, not only this page's error popups.
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
