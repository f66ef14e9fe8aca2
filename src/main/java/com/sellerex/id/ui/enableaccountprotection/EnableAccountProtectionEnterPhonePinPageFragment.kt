/*
 * Runs the step of the account-protection flow where the user types the PIN sent to their phone,
 * and checks it with the account API. When the view is created, the page registers for
 * dialog-dismiss events, fills the subtitle with the formatted phone number from details, and
 * wires two buttons: cancel leaves the flow, confirm submits the PIN. Each button press disables
 * both buttons, and dialogDismissed turns them back on after an error popup closes. When the check
 * succeeds, the returned authorization code is written into details and the flow moves to the next
 * page.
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
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EnableAccountProtectionEnterPhonePinPageFragment : EnableAccountProtectionFlowPageFragment(),
    DialogDismissListener {

    override val headProgress: Int? = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_enable_account_protection_enter_phone_pin_page,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        // Disabling both buttons first stops a second tap from firing while the page is backing
        // out. Clearing the pending modification before going back makes cancelling drop the whole
        // change.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingAccountProtectionModification()
            mainActivity?.backAction()
        }
        // Both buttons stay disabled until a popup is dismissed. On success they never come back,
        // because the flow has moved to the next page.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            verifyPin()
        }
        // An incomplete PIN only dims the confirm button and does not disable it, which is why
        // verifyPin checks completeness again. The listener below keeps the dimming in step with
        // every change to the PIN.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete())
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pin, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!pin.isPinComplete())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration made in onViewCreated. Without it, a later dismissal would
        // call requireView on a destroyed view, which throws.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Look for a PIN on the clipboard once the view has been posted
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.apply {
            post { testClipboardForPin() }
        }
    }

    override fun onTabWillBecomeSelected() {
        // The subtitle is rebuilt each time the tab comes forward, because details may have gained
        // a phone number since the view was created.
        updateSubtitleTextView()

        val pinCode = flowFragment?.receivedPhonePinCode.orEmpty()
        // This fills the entry with any code the flow fragment has already received. orEmpty turns
        // a missing flowFragment or a missing code into an empty string.
        setPin(pinCode)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 4")
    }

    private fun updateSubtitleTextView() {
        // With no phone number in details, the subtitle keeps its text from the layout.
        val phone = details?.phone ?: return

        requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey(
            "enable_account_protection_enter_phone_pin_description",
            "phone number" to SpannableStringBuilder().appendText(
                PhoneNumberUtil.formatPhoneNumber(phone),
                ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        )
    }

    fun setPin(pinCode: String) {
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.setPin(pinCode)
    }

    private fun verifyPin() {
        val phoneState = details?.phoneState
        val pinCode = requireView().findViewById<PinEntryView>(R.id.pinEditText).getText().toString()

        // A missing phoneState is checked before the PIN itself. Both early returns show a popup,
        // so closing it re-enables the buttons.
        if (phoneState == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete()) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        // The success handler copies details with the new token before advancing, so later pages
        // read the updated details.
        SupercellId.sharedServices.accountApi.enableAccountProtection.completePinAuthenticationForPhone(phoneState, pinCode)
            .subscribeUiWith(this@EnableAccountProtectionEnterPhonePinPageFragment, { _, phoneAuthorizationCode ->

                details = details?.copy(
                    phoneAuthenticationToken = phoneAuthorizationCode)

                flowFragment?.moveToNext()

            }, { _, exception ->

                mainActivity?.showErrorMessagePopup(exception)
                // An expired request is handled like pressing cancel: the pending modification is
                // cleared and the user is sent back, after the error popup is shown.
                if (exception is ApiError && exception.error == "enable_account_protection_expired") {
                    SupercellId.clearPendingAccountProtectionModification()
                    mainActivity?.backAction()
                }

            })
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // These two lines restore both buttons for any dismissed dialog, whatever dialog it is.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
