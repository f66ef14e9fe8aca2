/*
 * Runs the PIN step of a registration flow. When the user taps OK, the email and the entered PIN
 * go to createConfirm, and its result feeds bindAccount; when binding succeeds, the pending
 * registration is cleared and the flow moves on. Tapping OK or Cancel disables both buttons, and
 * dialogDismissed enables them again. The fragment receives those callbacks because it registers
 * with the activity in onViewCreated and unregisters in onDestroyView. Each time the tab is about
 * to be selected, the subtitle is refreshed and the PIN is emptied, and on resume the clipboard is
 * checked for a PIN.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

class RegisterEnterPinPageFragment : RegisterFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_register_enter_pin_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister call in onDestroyView, so dialogDismissed only reaches this
        // fragment while its view exists.
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Disabling both buttons stops a repeated tap from starting cancel or confirm a second
            // time.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingRegistration()
            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            createConfirm()
        }

        // Sets the starting dimmed state; the listener below updates it on every PIN change.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete())

        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEditText, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!pinEditText.isPinComplete())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Posting queues the clipboard check on the view's message queue, so it runs after
        // onResume returns.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.let { it.post(it::testClipboardForPin) }
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()

        // Emptying the PIN means a user who returns to this tab starts with no digits entered.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.setPin("")
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 2")
    }

    private fun updateSubtitleTextView() {
        val email = email

        // With no email, the subtitle keeps whatever text it already had.
        if (email != null) {
            // The email gets line-break hints and the text_green colour, then fills the "email
            // address" placeholder of the register_pin_description text.
            requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey("register_pin_description",
                    "email address" to SpannableStringBuilder().appendText(EmailUtil.toLineBreakHintsFormattedEmail(email), ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
        }
    }

    private fun createConfirm() {
        val email = email
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).getText().toString()

        // An incomplete PIN ends here with an invalid_pin popup, and no request is sent.
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete()) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        // On success the returned bindToken and scid are passed to bindAccount; on failure the
        // error is shown in a popup.
        SupercellId.sharedServices.ingameAccountApi.createConfirm(email, pin).subscribeUiWith(this,
                { _, data -> bindAccount(data.bindToken, data.scid) },
                { _, it -> mainActivity?.showErrorMessagePopup(it) })
    }

    fun bindAccount(token: String, scidToken: String) {
        val email = email

        SupercellId.bindAccount(token, scidToken, email, true).subscribeUiWith(this,
                { _, it ->
                    SupercellId.clearPendingRegistration()
                    // The pending registration is cleared only after binding succeeds; shared
                    // services are then refreshed before the nickname call and the move to the
                    // next page.
                    SupercellId.updateSharedServices()

                    SupercellId.sharedServices.getValidatedGameAccountNickname()
                    getRegisterFlowFragment()?.moveToNext()
                },
                { _, it -> mainActivity?.showErrorMessagePopup(it) })
    }

    /**
     * Enables both buttons whenever the activity reports a dismissed dialog, so a failed confirm
     * or bind can be tried again.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
