/*
 * A page of the account-protection flow where the user enters a phone number to start PIN
 * authentication. Each edit of the field runs validatePhoneNumber, which parses the text against
 * regionCode. It reformats valid numbers, moves the region button to the parsed region, and stores
 * regionIsSupported, phoneNumberIsValid and phoneNumber. login reads those stored fields when the
 * positive button is tapped, sends the number to the account API and advances the flow on success.
 * Both action buttons are disabled on tap and re-enabled only in dialogDismissed, which is
 * registered while the view exists.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.i18n.phonenumbers.Phonenumber
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.RegionListDialogFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.getDp
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EnableAccountProtectionEnterPhonePageFragment
    : EnableAccountProtectionFlowPageFragment(),
        DialogDismissListener, RegionListDialogFragment.RegionListener {

    val TAG = this.javaClass.simpleName

    override val headProgress: Int? = 1

    // Initial value only; onViewCreated immediately replaces it through onRegionSelected.
    private var regionCode: String = "us"
    private var regionIsSupported: Boolean = true

    // Holds the result of the previous validation until validatePhoneNumber overwrites it at its
    // end, so the checkmark check reads the old value.
    private var phoneNumberIsValid: Boolean = false
    // Last parse result; null when the text could not be parsed, which makes login show
    // missing_required_data.
    private var phoneNumber: Phonenumber.PhoneNumber? = null

    // Registered as a property initializer because AndroidX requires registerForActivityResult
    // before the fragment is started. Any exception from reading the picked number is logged and
    // the field is left as it was.
    private val phoneNumberHintIntentResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        try {
            val phoneNumber = Identity.getSignInClient(requireContext()).getPhoneNumberFromIntent(result.data)
            Log.d(TAG, "Phone number: $phoneNumber")
            requireView().findViewById<EditText>(R.id.phoneEditText)?.let {
                it.setText(phoneNumber)
                // Re-trigger validation logic
                validatePhoneNumber()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Phone Number Hint failed", e)
        }
    }

    // Recomputed on every read from the current regionCode, e.g. region "US" gives 1, which
    // updateRegionButton shows as "+1".
    private val countryCode: Int
        get() = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode)

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enable_account_protection_enter_phone_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister in onDestroyView so dismissed dialogs can re-enable the
        // buttons only while the view exists.
        getMainActivity()?.registerDialogDismissListener(this)

        // Fallback order is device region, then the first entry of PhoneNumberUtil.regions, then
        // "us". onRegionSelected also validates, so this must run after the layout is inflated.
        val currentRegion = PhoneNumberUtil.currentRegion(context)
        onRegionSelected(currentRegion ?: PhoneNumberUtil.regions.firstOrNull() ?: "us")

        requireView().findViewById<Button>(R.id.phoneRegionButton).setOnClickListener {
            val width = view.width
            val height = view.height
            // Any dialog still tagged regionListDialog is removed in the same transaction, so
            // repeated taps leave a single picker in the child fragment manager.
            val ft = childFragmentManager.beginTransaction()
            val prev = childFragmentManager.findFragmentByTag("regionListDialog")
            if (prev != null) {
                ft.remove(prev)
            }

            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            RegionListDialogFragment.newInstance(currentRegion, regionCode, width, height).show(ft, "regionListDialog")
        }
        // Platform click sound is off because the click handler plays its own effect.
        requireView().findViewById<Button>(R.id.phoneRegionButton).isSoundEffectsEnabled = false

        // Prefilled from the flow details and validated at once, so the checkmark and the dimmed
        // positive button match the prefilled text. The watcher is attached afterwards, so this
        // setText does not trigger it.
        requireView().findViewById<EditText>(R.id.phoneEditText).setText(details?.phone)
        validatePhoneNumber()

        // validatePhoneNumber may call setText itself, which re-enters this watcher once. That
        // second pass stops because the formatted text then equals the field text.
        requireView().findViewById<EditText>(R.id.phoneEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                validatePhoneNumber()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<EditText>(R.id.phoneEditText).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(v)
                } else {
                    // Posted so the focus change has completed before deciding whether to hide the
                    // keyboard, which stays open when focus moved to another EditText.
                    v.post {
                        flowFragment?.hideKeyboardUnless { it is EditText }
                    }
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.phoneInfoButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Enable Account Protection Progress Step 3", "click", "Phone info")
            getMainActivity()?.showPopupDialog(InfoDialogFragment.newInstance(it.frameOnScreen, R.layout.fragment_enable_account_protection_enter_phone_page_info_dialog_content))
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            // Both buttons are disabled first so a second tap cannot start another back action or
            // login.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingAccountProtectionModification()
            getMainActivity()?.backAction()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            // The buttons stay disabled after login(). They come back only in dialogDismissed,
            // e.g. after an error popup closes.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    // The phone-number hint picker is offered again each time this tab is about to be shown.
    override fun onTabWillBecomeSelected() {
        requestPhoneNumber()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 3")
    }

    // Returns silently when the fragment is detached or Play services is unavailable. On success
    // the hint intent is launched through phoneNumberHintIntentResultLauncher, which writes the
    // chosen number into the field.
    private fun requestPhoneNumber() {
        val context = context ?: return
        val googleApi = GoogleApiAvailability.getInstance()
        if (googleApi.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.e(TAG, "Google Play services not available")
            return
        }

        val request = GetPhoneNumberHintIntentRequest.builder().build()
        Identity.getSignInClient(context).getPhoneNumberHintIntent(request)
                .addOnSuccessListener {
                    try {
                        phoneNumberHintIntentResultLauncher.launch((IntentSenderRequest.Builder(it.intentSender).build()))
                    } catch (e: Exception) {
                        Log.e(TAG, "Launching the PendingIntent failed", e)
                    }
                }
                .addOnFailureListener {
                    Log.e(TAG, "Phone Number Hint failed", it)
                }
    }

    // regionCode is the default region for numbers typed without a country prefix. A number counts
    // as valid only if it is valid and its region is supported.
    private fun validatePhoneNumber() {
        val text = requireView().findViewById<EditText>(R.id.phoneEditText).text.toString()
        val number = PhoneNumberUtil.parsePhoneNumber(text, regionCode)

        val countrySupported = PhoneNumberUtil.hasSupportedRegionCode(number)
        val validated = PhoneNumberUtil.isValidNumber(number)
                && countrySupported

        // Starts the checkmark pop-in from scale 0 when the icon is hidden and the previous result
        // was valid.
        if (requireView().findViewById<ImageView>(R.id.validImageView).visibility == View.GONE && phoneNumberIsValid) {
            requireView().findViewById<ImageView>(R.id.validImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).scaleY = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300L)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
        }

        if (countrySupported) {
            // This local shadows the field. The button is redrawn only when the parsed region
            // differs, e.g. typing a +44 number while "us" is selected switches the region to the
            // number's region if it is supported.
            val regionCode = PhoneNumberUtil.getRegionCode(number)
            if (regionCode != null && regionCode != this.regionCode) {
                this.regionCode = regionCode
                updateRegionButton()
            }
        }
        if (number != null && validated) {
            // Only valid numbers are reformatted, and the cursor is moved to the end so typing
            // continues after the reformatted text.
            val formattedText = PhoneNumberUtil.formatPhoneNumberWithoutCountryCode(number)
            if (formattedText != text) {
                requireView().findViewById<EditText>(R.id.phoneEditText).setText(formattedText)
                requireView().findViewById<EditText>(R.id.phoneEditText).setSelection(formattedText.length)
            }
        }
        requireView().findViewById<ImageView>(R.id.validImageView).visibility = if (validated) View.VISIBLE else View.GONE
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!validated)
        this.regionIsSupported = countrySupported
        this.phoneNumberIsValid = validated
        this.phoneNumber = number
    }

    // Checks run in order: missing parse, blank raw input, unsupported region, then invalid
    // number. An invalid number still proceeds when shouldSendToBackendWhenNotValid accepts it.
    private fun login() {
        val phoneNumber = phoneNumber ?: run {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        }

        val rawInput = phoneNumber.rawInput
        if (rawInput == null || rawInput.isBlank()) {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!regionIsSupported) {
            getMainActivity()?.showErrorMessagePopup("region_not_supported")
            return
        }
        if (!phoneNumberIsValid && !PhoneNumberUtil.shouldSendToBackendWhenNotValid(phoneNumber)) {
            getMainActivity()?.showErrorMessagePopup("invalid_phone_number")
            return
        }

        val formattedPhoneNumber = PhoneNumberUtil.formatEAN(phoneNumber)
        flowFragment?.retrieveSms()
        SupercellId.sharedServices.accountApi.enableAccountProtection.startPinAuthenticationForPhone(formattedPhoneNumber)
                .subscribeUiWith(this@EnableAccountProtectionEnterPhonePageFragment,
                        { _, it ->
                            details = details?.copy(phone = formattedPhoneNumber, phoneState = it)
                            flowFragment?.moveToNext()
                        },
                        { _, it ->
                            getMainActivity()?.showErrorMessagePopup(it)

                            // Every error is shown. Only enable_account_protection_expired also
                            // drops the pending modification and leaves the flow.
                            if (it is ApiError && it.error == "enable_account_protection_expired") {
                                // Clear pending modification and go back
                                SupercellId.clearPendingAccountProtectionModification()
                                getMainActivity()?.backAction()
                            }
                        })
    }

    // Called at startup and by RegionListDialogFragment when the user picks a region.
    override fun onRegionSelected(regionCode: String) {
        this.regionCode = regionCode
        updateRegionButton()

        // Clear the input if it belongs to a different region than the selected one
        val phoneNumber = PhoneNumberUtil.parsePhoneNumber(requireView().findViewById<EditText>(R.id.phoneEditText).text.toString(), regionCode)
        // Clears text that parses as a number from another region, e.g. a number whose own region
        // differs from the newly chosen one, so it is not silently reinterpreted.
        if (phoneNumber != null && PhoneNumberUtil.getRegionCode(phoneNumber) != regionCode) {
            requireView().findViewById<EditText>(R.id.phoneEditText).setText("")
        }

        validatePhoneNumber()
    }

    private fun updateRegionButton() {
        // Views are looked up as nullable so a missing region_code or region_flag view is skipped
        // rather than failing.
        requireView().findViewById<TextView?>(R.id.region_code)?.text = "+$countryCode"
        // The flag is cut from the shared regionFlags.png asset in a callback, using the
        // regionCode current when the callback runs, and gets a translucent drop shadow with
        // dp-based offsets.
        SupercellId.sharedServices.localAssets.getDrawable("regionFlags.png") { original, _ ->
            requireView().findViewById<ImageView?>(R.id.region_flag)?.setImageDrawable(DrawableUtil.getFlagDrawable(regionCode, original, resources))
            context?.let { context -> requireView().findViewById<ImageView?>(R.id.region_flag)?.addDropShadow(ContextCompat.getColor(context, R.color.blackTranslucent11), 3.getDp(), 2.getDp(), 3.getDp()) }
        }
    }

    // Runs for any dismissed dialog and re-enables both buttons disabled by the taps above.
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
