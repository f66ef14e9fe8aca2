/*
 * Confirmation page of the email-change flow: it shows the future and current addresses and lets
 * the user cancel or confirm. A tap on either button disables both. Cancelling clears the pending
 * change and goes back. Confirming sends both authentication tokens, reloads the profile and then
 * moves to the next page. On failure an error popup is shown. Because the page registers with the
 * main activity as a dialog-dismiss listener, any reported dialog dismissal re-enables both
 * buttons.
 */
package com.sellerex.id.ui.changeemail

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
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ChangeEmailConfirmPageFragment : ChangeEmailFlowPageFragment(), DialogDismissListener {
    override val headProgress: Int?
        get() = 2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_confirm_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Undone in onDestroyView; this pairing matters because dialogDismissed uses view with !!
        // and needs a live view.
        getMainActivity()?.registerDialogDismissListener(this)

        // Filled here and again in onTabWillBecomeSelected, so the texts reflect whatever details
        // exist at each point.
        updateTitleAndSubtitleTextViews()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            // Cancelling drops the pending change locally before returning; no request is sent.
            SupercellId.clearPendingEmailChange()
            getMainActivity()?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            changeEmailConfirm()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onTabWillBecomeSelected() {
        updateTitleAndSubtitleTextViews()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Change Email Progress Step 5")
    }

    private fun updateTitleAndSubtitleTextViews() {
        // If either address is null, both texts are left as they were.
        val currentEmail = changeEmailDetails?.currentEmail ?: return
        val futureEmail = changeEmailDetails?.futureEmail ?: return

        // The subtitle gets the future address coloured black. The info text below gets the
        // current address in the bold font, so each address stands out from its surrounding text.
        view?.findViewById<TextView?>(R.id.subtitleTextView)?.let { textView ->
            textView.setTextKey(
                textKey = "account_settings_change_email_confirm_subtitle",
                "email address" to SpannableStringBuilder().appendText(
                    EmailUtil.toLineBreakHintsFormattedEmail(futureEmail),
                    ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            )
        }
        view?.findViewById<TextView?>(R.id.infoTextView)?.let { textView ->
            textView.setTextKey(
                textKey = "account_settings_change_email_confirm_info",
                "email address" to SpannableStringBuilder().appendText(
                    EmailUtil.toLineBreakHintsFormattedEmail(currentEmail),
                    CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.supercell_text_android_bd)!!),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            )
        }
    }

    private fun changeEmailConfirm() {
        // A missing token throws ApiError("generic") from the click handler, and no request is
        // sent.
        val currentEmailAuthenticationToken = changeEmailDetails?.currentEmailAuthenticationToken ?: throw ApiError("generic")
        val futureEmailAuthenticationToken = changeEmailDetails?.futureEmailAuthenticationToken ?: throw ApiError("generic")

        // Reload the profile once the change is confirmed
        SupercellId.sharedServices.accountApi.emailChange
            .confirm(currentEmailAuthenticationToken, futureEmailAuthenticationToken)
            .then { SupercellId.sharedServices.profile.getProfile() }
            .subscribeUiWith(
                this,
                { fragment, _ ->
                    SupercellId.clearPendingEmailChange()

                    // If changeEmailFlowFragment is null, the pending change is still cleared but
                    // the page does not advance.
                    fragment.changeEmailFlowFragment?.moveToNext()
                },
                { fragment, error ->
                    fragment.getMainActivity()?.showErrorMessagePopup(error)

                    // Only an expired change is abandoned: it is cleared and the flow goes back.
                    // For any other error the page stays, and its buttons remain disabled until
                    // dialogDismissed runs.
                    if (error is ApiError && error.error == "change_email_expired") {
                        SupercellId.clearPendingEmailChange()

                        fragment.getMainActivity()?.backAction()
                    }
                }
            )
    }

    /**
     * Reverses the disabling done by both click handlers, so the user can act again once a dialog
     * closes.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        view!!.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        view!!.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
