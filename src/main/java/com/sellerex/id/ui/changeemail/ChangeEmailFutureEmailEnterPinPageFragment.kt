/*
 * Presents the PIN entry page of the change-email flow, where the user confirms the new address.
 * The subtitle shows the pending future email. The positive button stays dimmed until the PIN is
 * complete; pressing it sends the PIN with the stored future-email state, keeps the returned token
 * in changeEmailDetails, and advances the flow. Either button press disables both buttons, and
 * dialogDismissed turns them back on; its listener is registered in onViewCreated and removed in
 * onDestroyView. The negative button and an expired-change error both clear the pending change and
 * navigate back.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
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
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ChangeEmailFutureEmailEnterPinPageFragment : ChangeEmailFlowPageFragment(),
    DialogDismissListener {
    override val headProgress get() = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_change_email_enter_pin_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This registration lets dialogDismissed re-enable the buttons, so it must be paired with
        // the unregister call in onDestroyView.
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).apply {
            setTextKey("account_settings_change_email_verify_future_email_button_negative")
            setOnClickListener {
                // Both buttons are disabled before clearing, so a second tap can't start another
                // action while back navigation runs.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
                    false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
                    false
                SupercellId.clearPendingEmailChange()
                mainActivity?.backAction()
            }
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).apply {
            setTextKey("account_settings_change_email_verify_future_email_button_positive")
            setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
                    false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
                    false
                verifyPin()
            }
        }
        // This sets the dimmed state for any PIN already present at creation, and the listener
        // below updates it on every PIN change. Dimming does not disable the button, so verifyPin
        // still checks completeness itself.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete())
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEditText, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
                .setDimmed(!pinEditText.isPinComplete())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The clipboard check is posted to the view's message queue, so it runs after onResume
        // returns rather than inside it.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.let { it.post(it::testClipboardForPin) }
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        // The PIN is reset every time this tab is about to show, and the subtitle is rebuilt in
        // case the future email has changed since the view was created.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.setPin("")
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Change Email Progress Step 4")
    }

    private fun updateSubtitleTextView() {
        // With no future email, the method returns early and the subtitle keeps whatever text it
        // already had.
        val futureEmail = changeEmailDetails?.futureEmail ?: return
        requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey(
            "account_settings_change_email_verify_future_email_subtitle",
            "email address" to SpannableStringBuilder().appendText(
                EmailUtil.toLineBreakHintsFormattedEmail(futureEmail),
                ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        resources, R.color.black, null
                    )
                ),
                33
            )
        )
    }

    private fun verifyPin() {
        val futureEmailState = changeEmailDetails?.futureEmailState
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).getText().toString()

        // Both early returns leave the buttons disabled. They are enabled again only when a
        // dismissed dialog reaches dialogDismissed.
        if (futureEmailState == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete()) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        SupercellId.sharedServices.accountApi.emailChange.completePinAuthenticationForFutureEmail(futureEmailState, pin)
            .subscribeUiWith(this, { _, it ->
                // Keep the token returned by the server for the confirm step.
                changeEmailDetails = changeEmailDetails?.copy(futureEmailAuthenticationToken = it)
                changeEmailFlowFragment?.moveToNext()
            }, { _, it ->
                mainActivity?.showErrorMessagePopup(it)
                // Only the change_email_expired error abandons the change. Other errors just show
                // the popup and leave the user here to retry.
                if (it is ApiError && it.error == "change_email_expired") {
                    SupercellId.clearPendingEmailChange()
                    mainActivity?.backAction()
                }
            })
    }

    /**
     * Any dialog dismissal re-enables both buttons, whichever dialog it was.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
            true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
            true
    }
}
