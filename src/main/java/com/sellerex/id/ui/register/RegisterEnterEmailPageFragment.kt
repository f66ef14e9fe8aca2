/*
 * Runs the registration step where the user types an email address twice and chooses whether to
 * accept marketing. Each edit to either field reruns validateEmail, which caches the trimmed email
 * and the valid and match flags, shows or hides the checkmark icons and dims the OK button.
 * Pressing OK disables both buttons and calls create, which reads those cached flags, so
 * validateEmail must have run before it. The fragment registers as a dialog-dismiss listener while
 * its view exists, and dialogDismissed turns the buttons back on.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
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
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith

import kotlinx.android.synthetic.main.fragment_register_enter_email_page.view.*

import java.lang.ref.WeakReference

class RegisterEnterEmailPageFragment : RegisterFlowPageFragment(), DialogDismissListener {
    /**
     * Cached by validateEmail so that create can use them without reading the fields again.
     */
    private var localEmail: String = ""
    private var emailIsValid: Boolean = false
    private var emailsMatch: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getMainActivity()?.registerDialogDismissListener(this)

        // The text is set before any TextWatcher is attached, so it does not trigger validation,
        // which is why validateEmail is called explicitly on the next step.
        requireView().emailEditText.setText(email)

        validateEmail()

        requireView().emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Posting the hide lets the focus change finish before hideKeyboardUnless runs its
        // EditText check.
        requireView().emailEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().registerEnterEmailScrollView.smoothScrollTo(v)
            } else {
                v.post {
                    getRegisterFlowFragment()?.hideKeyboardUnless { it is EditText }
                }
            }
        }

        requireView().confirmEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().registerEnterEmailScrollView.smoothScrollTo(v)
            } else {
                v.post {
                    getRegisterFlowFragment()?.hideKeyboardUnless { it is EditText }
                }
            }
        }

        requireView().confirmEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Seeds the checkbox from the inherited acceptMarketing, but create reads the checkbox
        // itself rather than that property.
        requireView().acceptMarketingCheckBox.isChecked = acceptMarketing

        requireView().acceptMarketingCheckBoxRow.setOnClickListener { requireView().acceptMarketingCheckBox.toggle() }

        // Both buttons are disabled before the pending registration is cleared and the activity
        // goes back.
        requireView().cancelButton.setOnClickListener {
            requireView().okButton.isEnabled = false
            requireView().cancelButton.isEnabled = false
            SupercellId.clearPendingRegistration()
            getMainActivity()?.backAction()
        }

        // The buttons stay disabled until dialogDismissed re-enables them, including when create
        // stops early on a failed check.
        requireView().okButton.setOnClickListener {
            requireView().okButton.isEnabled = false
            requireView().cancelButton.isEnabled = false
            create()
        }

        // LinkMovementMethod is needed for the URLSpan set later on these views to respond to
        // taps.
        requireView().termsTextView.movementMethod = LinkMovementMethod.getInstance()
        requireView().termsTextView.setLinksClickable(true)
        requireView().privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        requireView().privacyTextView.setLinksClickable(true)

        // The asset callbacks may outlive this fragment, so hold it weakly
        val weakThis = WeakReference(this)
        // If the fragment or its view is gone when the asset arrives, the safe calls skip the
        // update.
        SupercellId.sharedServices.localAssets.getString("register_terms_url") { termsUrl: String ->
            weakThis.get()?.view?.termsTextView?.setTextKeyLinkSpanned(
                "register_terms_text",
                URLSpan(termsUrl),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        SupercellId.sharedServices.localAssets.getString("register_privacy_url") { privacyUrl: String ->
            weakThis.get()?.view?.privacyTextView?.setTextKeyLinkSpanned(
                "register_privacy_text",
                URLSpan(privacyUrl),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the registration in onViewCreated, so dismissals are not delivered to a
        // fragment whose view is destroyed.
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
    }

    private fun validateEmail() {
        localEmail = requireView().emailEditText.text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)

        // The pop-in animation plays only when the icon goes from GONE to valid. If the field
        // already holds a valid address and the user adds another valid character, the icon stays
        // visible and the animation does not replay.
        if (requireView().validImageView.visibility == View.GONE && emailIsValid) {
            requireView().validImageView.scaleX = 0f
            requireView().validImageView.scaleY = 0f
            // The icon scales from 0 to 1 over 300 ms using the overshoot interpolator.
            requireView().validImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }
        requireView().validImageView.visibility = if (emailIsValid) View.VISIBLE else View.GONE

        val confirmEmail = requireView().confirmEditText.text.toString().trim()
        // Two empty fields also count as a match, so the confirm icon and OK button still depend
        // on emailIsValid.
        emailsMatch = confirmEmail == localEmail

        if (requireView().confirmValidImageView.visibility == View.GONE && emailIsValid && emailsMatch) {
            requireView().confirmValidImageView.scaleX = 0f
            requireView().confirmValidImageView.scaleY = 0f
            requireView().confirmValidImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }
        requireView().confirmValidImageView.visibility = if (emailIsValid && emailsMatch) View.VISIBLE else View.GONE

        // The button is only dimmed, not disabled, so it can still be tapped, and create then
        // reports which check failed.
        requireView().okButton.setDimmed(!emailIsValid || !emailsMatch)
    }

    private fun create() {
        if (localEmail.isEmpty()) {
            getMainActivity()?.showErrorMessagePopup(
                "missing_required_data"
            )
            return
        }

        if (!emailsMatch) {
            getMainActivity()?.showErrorMessagePopup(
                "email_addresses_do_not_match"
            )
            return
        }

        if (!emailIsValid) {
            getMainActivity()?.showErrorMessagePopup(
                "invalid_email_address"
            )
            return
        }

        // The values are captured in locals so that the success handler uses what was submitted,
        // even if the fields change while the request is running.
        val email = localEmail
        val acceptMarketing = requireView().acceptMarketingCheckBox.isChecked
        SupercellId.sharedServices
            .ingameAccountApi
            .create(email, acceptMarketing)
            .subscribeUiWith(this, { page: RegisterEnterEmailPageFragment, _: Boolean ->
                SupercellId.setPendingRegistrationWithEmail(email, acceptMarketing)
                SupercellId.sharedServices.analytics.trackEvent(
                    "Accept marketing",
                    "Selection",
                    if (acceptMarketing) "true" else "false"
                )

                page.email = email

                page.getRegisterFlowFragment()?.moveToNext()
            }, { page: RegisterEnterEmailPageFragment, error: Exception ->
                page.getMainActivity()?.showErrorMessagePopup(error)
            })
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().okButton.isEnabled = true
        requireView().cancelButton.isEnabled = true
    }
}
