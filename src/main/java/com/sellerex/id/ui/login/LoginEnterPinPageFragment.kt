/*
 * A login page where the user types a PIN for the email address held in the shared login flow
 * state. The OK button is dimmed until the PIN is complete. Tapping OK or Cancel disables both
 * buttons. Cancel clears the pending login and goes back. OK runs loginValidate, which either
 * stores the result and advances the flow or shows an error popup. The buttons are enabled again
 * only when a dialog is dismissed, through a listener that is live from onViewCreated until
 * onDestroyView.
 */
package com.sellerex.id.ui.login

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
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LoginEnterPinPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_enter_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This pairs with the unregister call in onDestroyView, so dialogDismissed only runs while
        // the view exists.
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {

            // Both buttons stay disabled until dialogDismissed. On the error paths, that happens
            // when the error popup closes.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingLogin()
            mainActivity?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {

            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            loginValidate()
        }

        // The button is only dimmed here, and loginValidate checks PIN completeness again before
        // sending anything.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!view.findViewById<PinEntryView>(R.id.pinEditText).isPinComplete())
        view.findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEntryView, _ ->
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!pinEntryView.isPinComplete())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Deferred so the clipboard is checked once the view is attached
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.apply {
            post { testClipboardForPin() }
        }
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.apply {
            // The PIN is cleared every time this tab is about to show, so an earlier attempt's PIN
            // is never submitted again.
            setPin("")
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 2")
    }

    /**
     * When email is null the subtitle is left unchanged. Otherwise the email, formatted with
     * line-break hints and coloured text_green, fills the "email address" placeholder of the
     * localized key.
     */
    private fun updateSubtitleTextView() {
        (email)?.let { email ->
            view?.findViewById<TextView>(R.id.subtitleTextView)?.setTextKey("log_in_pin_description", "email address" to SpannableStringBuilder()
                    .appendText(EmailUtil.toLineBreakHintsFormattedEmail(email), ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            )
        }
    }

    private fun loginValidate() {
        val email = this.email
        val pin = view!!.findViewById<PinEntryView>(R.id.pinEditText).getText().toString()

        // An incomplete PIN shows the invalid_pin popup and returns. Dismissing that popup
        // re-enables the buttons.
        if (!view!!.findViewById<PinEntryView>(R.id.pinEditText).isPinComplete()) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        SupercellId.sharedServices.ingameAccountApi.loginValidate(email, pin, forcedLogin).subscribeUiWith(this,
                { self, result ->
                    self.pin = pin
                    self.bound = result.isBound
                    self.system = result.system
                    SupercellId.clearPendingLogin()
                    self.loginFlowFragment?.moveToNext()
                },
                { self, e ->
                    self.mainActivity?.showErrorMessagePopup(e)
                })
    }

    /**
     * Any dismissed dialog re-enables both buttons, not only this page's error popups.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        view!!.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        view!!.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
