/*
 * Runs the step of the account protection flow where the user types the PIN sent to their email.
 * When the tab is about to show, it clears the PIN and starts or reuses a recovery-code request,
 * then saves the codes into details. Continue runs the PIN check together with that same
 * recovery-code promise. On success it saves the email token and codes and moves the flow on. Each
 * button press disables both buttons, and only a dismissed dialog turns them back on, so the
 * fragment stays registered as a dismiss listener while its view exists.
 */
package com.sellerex.id.ui.enableaccountprotection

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
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.both
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal class EnableAccountProtectionEnterEmailPinPageFragment : EnableAccountProtectionFlowPageFragment(),
        DialogDismissListener {
    override val headProgress: Int
        get() = 0

    /**
     * Holds the last promise returned by recoveryCodesPromise. It is null until that getter is
     * first read, which happens when the tab is about to show or when the PIN is verified.
     */
    private var recoveryCodesCache: Deferred<Pair<List<String>, String>>? = null

    /**
     * Built once and reused by later calls until it fails. Codes already in details are reused
     * only when both the list and its token are present, otherwise a fresh set is requested.
     */
    private val recoveryCodesPromise: Deferred<Pair<List<String>, String>>
        get() {
            // A pending or completed promise is returned as is. For a Deferred, a failure also
            // sets isCancelled, so a failed request drops through and a new one is built.
            recoveryCodesCache?.takeIf { !it.isCancelled }?.let { return it }
            // try using details first - if already present
            val details = details
            val recoveryCodes = details?.recoveryCodes
            val recoveryCodesToken = details?.recoveryCodesToken
            val externalPromise = if (recoveryCodes != null && recoveryCodesToken != null) {
                // Wraps the saved pair in a promise that is already complete, so callers treat
                // saved and fetched codes the same way.
                CompletableDeferred(recoveryCodes to recoveryCodesToken)
            }
            // fetch new ones - if no details available
            else {
                SupercellId.sharedServices.accountApi.enableAccountProtection.generateRecoveryCodes()
            }
            recoveryCodesCache = externalPromise
            return externalPromise
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enable_account_protection_enter_email_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be paired with the unregister in onDestroyView. Without it, dialogDismissed never
        // runs and both buttons stay disabled after an error popup.
        getMainActivity()?.registerDialogDismissListener(this)
        updateSubtitleTextView()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            // Both buttons are disabled together, so a second tap cannot start a second action
            // while this one is running.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

            // Cancel throws away the pending protection change before leaving, so nothing from
            // this flow is kept.
            SupercellId.clearPendingAccountProtectionModification()
            getMainActivity()?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

            verifyPin()
        }

        // enable continue button after pin has been completed
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete())
        // Continue stays dimmed until the PIN is complete. verifyPin still checks completeness
        // itself and shows invalid_pin if the PIN is short.
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEntryView, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!pinEntryView.isPinComplete())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the clipboard check to a later pass of the main thread, after onResume
        // has returned.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.let { view ->
            view.post(view::testClipboardForPin)
        }
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        // Clears any PIN left over from an earlier visit to this tab.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.setPin("")

        // Starts the recovery-code request early, so it may already be done when the PIN is
        // checked. Saving the result into details lets a later rebuild of the promise reuse it
        // instead of fetching again.
        recoveryCodesPromise.successUiWith(this) { fragment, pair ->
            fragment.details = fragment.details?.copy(
                    recoveryCodes = pair.first,
                    recoveryCodesToken = pair.second
            )
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 1")
    }

    private fun updateSubtitleTextView() {
        // With no email in details, the subtitle keeps whatever text it already had.
        details?.email?.let {
            // Fills the "email address" placeholder with the email, formatted with line-break
            // hints and colored black across its whole length.
            requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey("enable_account_protection_enter_email_pin_description",
                    "email address" to SpannableStringBuilder()
                            .appendText(EmailUtil.toLineBreakHintsFormattedEmail(it), ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            )
        }
    }

    private fun verifyPin() {
        val emailState = details?.emailState
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).getText().toString()

        // emailState must come from an earlier step. Without it the PIN cannot be checked, and
        // dismissing the generic popup re-enables the buttons.
        if (emailState == null) {
            getMainActivity()?.showErrorMessagePopup("generic")
            return
        }

        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete()) {
            getMainActivity()?.showErrorMessagePopup("invalid_pin")
            return
        }

        // Continues only after both the PIN check and the recovery codes succeed. Either failure
        // goes to fail, and the buttons stay disabled until a dialog is dismissed.
        both(SupercellId.sharedServices.accountApi.enableAccountProtection.completePinAuthenticationForEmail(emailState, pin), recoveryCodesPromise).subscribeUiWith(this, success = { fragment, pair ->
            // store the email authentication token
            fragment.details = fragment.details?.copy(
                    emailAuthenticationToken = pair.first,
                    recoveryCodes = pair.second.first,
                    recoveryCodesToken = pair.second.second
            )
            fragment.context?.let { PinEntryView.clearClipboard(it) }

            fragment.flowFragment?.moveToNext()
        }, fail = { fragment, throwable ->
            fragment.getMainActivity()?.showErrorMessagePopup(throwable)

            if (throwable is ApiError && throwable.error == "enable_account_protection_expired") {
                // An expired request cannot go on, so, as with cancel, the pending change is
                // cleared and the flow goes back after the error popup.
                SupercellId.clearPendingAccountProtectionModification()
                fragment.getMainActivity()?.backAction()
            }
        })
    }

    /**
     * Runs for any dialog dismissed through the main activity while this view exists, whichever
     * page opened it, and it ignores which dialog it was.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // re-enable buttons
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
