/*
 * Runs the PIN step of a young-player login flow. It shows the stored email in the subtitle, dims
 * OK until the PIN is complete, and sends the email and PIN for validation. OK and Cancel both
 * disable the two buttons before acting. Only a dialog dismissal reported by the main activity
 * enables them again, so an error popup is what frees them after a failed attempt. The listener is
 * registered in onViewCreated and unregistered in onDestroyView.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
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
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.failUi
import com.sellerex.id.util.successUi
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

class YoungPlayerLoginEnterPinPageFragment : YoungPlayerLoginFlowPageFragment(), DialogDismissListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_young_player_login_enter_pin_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister in onDestroyView, because dialogDismissed calls requireView
        // and needs a live view.
        getMainActivity()?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        // Cancel drops the pending login and navigates back; the buttons stay disabled.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            loginValidate()
        }

        // The dimmed state follows PIN completeness, and the listener recomputes it on every PIN
        // change. loginValidate still checks completeness itself.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete())
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEntryView, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!pinEntryView.isPinComplete())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()

        // post defers the clipboard check to a later pass of the UI thread, after resume finishes.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.let {
            it.post {
                it.testClipboardForPin()
            }
        }
    }

    /**
     * Runs before the tab shows: refreshes the subtitle and clears any PIN left from an earlier
     * visit.
     */
    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()

        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.setPin("")
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step 2")
    }

    private fun updateSubtitleTextView() {
        // With a null email the subtitle keeps its layout text. Otherwise the formatted email
        // fills the "email address" placeholder, coloured green over its whole length.
        email?.apply {
            requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey(
                "young_player_log_in_pin_description_v2",
                "email address" to SpannableStringBuilder().appendText(EmailUtil.toLineBreakHintsFormattedEmail(this),
                    ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            )
        }
    }

    private fun loginValidate() {
        val enteredEmail: String? = email
        val enteredPin: String = requireView().findViewById<PinEntryView>(R.id.pinEditText).getText().toString()

        // The popup's dismissal re-enables the buttons that the OK click disabled.
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete()) {
            getMainActivity()?.showErrorMessagePopup("invalid_pin")
            return
        }

        // The request holds only a weak reference, so a fragment that has been collected by
        // completion time is skipped and the result is dropped.
        val weakThis = WeakReference(this)

        SupercellId.sharedServices.ingameAccountApi.loginValidate(enteredEmail, enteredPin, forcedLogin).successUi {
            val fragment: YoungPlayerLoginEnterPinPageFragment? = weakThis.get()
            if (fragment != null) {
                fragment.pin = enteredPin
                fragment.bound = it.isBound
                fragment.system = it.system

                // The pending login is cleared on every success, even when the binding check below
                // fails.
                SupercellId.clearPendingLogin()

                // Either condition advances the flow. Example: isBound false with a game account
                // token moves on; isBound false without a token shows "binding_not_found" and
                // stays.
                if (fragment.bound || SupercellId.sharedServices.configuration.hasGameAccountToken) {
                    fragment.getLoginFlowFragment()?.moveToNext()
                } else {
                    fragment.getMainActivity()?.showErrorMessagePopup("binding_not_found")
                }
            }
        }.failUi {
            // The error goes to the popup, whose dismissal re-enables the buttons.
            weakThis.get()?.getMainActivity()?.showErrorMessagePopup(it)
        }
    }

    /**
     * Every dismissed dialog re-enables both buttons, whichever dialog it was.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
