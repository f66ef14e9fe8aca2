/*
 * Shows the step of an email change where the user proves ownership of the current email with a
 * PIN, and trades that PIN for an authentication token. The positive button sends the PIN through
 * the account API. On success, the token is copied into the shared changeEmailDetails and the flow
 * moves to the next step. The negative button cancels the pending change and goes back. Both
 * buttons are disabled on tap and are re-enabled when a dialog is dismissed, so the fragment
 * listens for dismissals while its view exists.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_change_email_enter_pin_page.*

internal class ChangeEmailCurrentEmailEnterPinPageFragment : ChangeEmailFlowPageFragment(), DialogDismissListener {

  override val headProgress: Int = 0

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(
      R.layout.fragment_change_email_enter_pin_page, container,
      false
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Paired with the unregister call in onDestroyView; without it, buttons disabled by a failed
    // attempt would never be re-enabled after the error popup closes.
    getMainActivity()?.registerDialogDismissListener(this)

    updateSubtitleTextView()

    negative_button.setTextKey("account_settings_change_email_verify_current_email_button_negative")
    negative_button.setOnClickListener {
      // Disabling both buttons first stops a second tap from starting another cancel or verify
      // while this one runs.
      positive_button.isEnabled = false
      negative_button.isEnabled = false

      SupercellId.clearPendingEmailChange()
      getMainActivity()?.backAction()
    }

    positive_button.setTextKey("account_settings_change_email_verify_current_email_button_positive")
    positive_button.setOnClickListener {
      positive_button.isEnabled = false
      negative_button.isEnabled = false

      verifyPin()
    }
    // The button is only dimmed, not disabled, so an incomplete PIN can still be submitted and is
    // then rejected in verifyPin with "invalid_pin".
    positive_button.setDimmed(!pinEditText.isPinComplete())
    pinEditText.setOnPinChangedListener { pinEditText, _ -> positive_button.setDimmed(!pinEditText.isPinComplete()) }
  }

  override fun onDestroyView() {
    super.onDestroyView()

    getMainActivity()?.unregisterDialogDismissListener(this)
  }

  override fun onResume() {
    super.onResume()

    // Posting defers the clipboard check to a later turn of the main thread's queue, and the safe
    // call skips it when the view is gone.
    pinEditText?.let { it.post(it::testClipboardForPin) }
  }

  override fun onTabWillBecomeSelected() {
    updateSubtitleTextView()
    // Clears any PIN left from an earlier visit each time the step comes into view.
    pinEditText?.setPin("")
  }

  override fun onTabSelected() {
    SupercellId.sharedServices.analytics.trackView("Change Email Progress Step 2")
  }

  private fun updateSubtitleTextView() {
    // With no current email known, the subtitle keeps its previous text.
    val currentEmail = changeEmailDetails?.currentEmail ?: return
    subtitleTextView?.setTextKey(
      "account_settings_change_email_verify_current_email_subtitle",
      "email address" to SpannableStringBuilder()
        .appendText(
          EmailUtil.toLineBreakHintsFormattedEmail(currentEmail),
          ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    )
  }

  private fun verifyPin() {
    val currentEmailState = changeEmailDetails?.currentEmailState
    val pin = pinEditText.getText().toString()

    // These two checks show a popup without a network call, and that popup's dismissal re-enables
    // the buttons.
    if (currentEmailState == null) {
      getMainActivity()?.showErrorMessagePopup("generic")
    } else if (!pinEditText.isPinComplete()) {
      getMainActivity()?.showErrorMessagePopup("invalid_pin")
    } else {
      SupercellId.sharedServices.accountApi.emailChange.completePinAuthenticationForCurrentEmail(
        currentEmailState = currentEmailState,
        pin = pin
      ).subscribeUiWith(
        this,
        success = { _, it ->
          changeEmailDetails = changeEmailDetails?.copy(currentEmailAuthenticationToken = it)
          changeEmailFlowFragment?.moveToNext()
        },
        fail = { _, it ->
          getMainActivity()?.showErrorMessagePopup(it)

          if (it is ApiError && it.error == "change_email_expired") {
            // An expired change cannot continue, so the pending change is cleared and the flow is
            // left, as the negative button does.
            SupercellId.clearPendingEmailChange()
            getMainActivity()?.backAction()
          }
        }
      )
    }
  }

  // Runs for any dismissed dialog, not only popups raised by this page.
  override fun dialogDismissed(dialog: BaseDialogFragment) {
    positive_button.isEnabled = true
    negative_button.isEnabled = true
  }
}
