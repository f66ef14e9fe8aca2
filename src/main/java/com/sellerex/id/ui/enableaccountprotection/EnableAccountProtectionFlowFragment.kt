/*
 * Drives the multi-page flow for enabling account protection and fills in the phone PIN
 * automatically from an SMS. The details object arrives through fragment arguments set by
 * BackStackEntry and is kept across recreation in the saved state; on first creation it picks the
 * starting page. retrieveSms registers a one-shot receiver and starts the SMS user consent
 * request. When the receiver gets a successful status, it launches the consent intent. The
 * activity result is then parsed for a six-digit code, which is pushed into the phone PIN page
 * through the receivedPhonePinCode setter.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager.widget.FlowPager

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.sellerex.id.IdEnableAccountProtectionDetails
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

internal class EnableAccountProtectionFlowFragment : FlowFragment() {
    companion object {
        private const val DETAILS = "details"
        /**
         * Matches six digits standing alone: "Code: 123456." yields 123456, while "1234567" has no
         * word boundary after six digits and does not match.
         */
        private val pinCodeRegex = Regex("\\b\\d{6}\\b")

        /**
         * Returns the first match, or null when the text holds no standalone six-digit run.
         */
        fun parsePinCode(sms: String) = pinCodeRegex.find(sms)?.value
    }

    val TAG: String = this::class.java.simpleName

    var details: IdEnableAccountProtectionDetails? = null
    /**
     * Set only by the consent result or cleared by retrieveSms; a non-null value is forwarded at
     * once to the phone PIN page if that page currently exists.
     */
    var receivedPhonePinCode: String? = null
        private set(value) {
            field = value
            if (value != null) {
                getEnterPhonePinPageFragment()?.setPin(value)
            }
        }

    /**
     * Registered at construction so it is in place before the fragment is created, which result
     * launchers require.
     */
    private val pinCodeIntentResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultCode = result.resultCode
            val data = result.data
            if (resultCode == Activity.RESULT_OK && data != null) {
                val sms = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                // If the SMS holds no six-digit code, pinCode stays null, which is stored but not
                // forwarded to the page.
                val pinCode = sms?.let {
                    val parsed = parsePinCode(it)
                    Log.d(TAG, "Received SMS")
                    parsed
                }
                receivedPhonePinCode = pinCode
            }
        }

    private val smsVerificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                // The status extra is cast safely, so a missing or foreign value gives a null
                // status code and takes the failure branch.
                val status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
                val statusCode = status?.statusCode
                if (statusCode == CommonStatusCodes.SUCCESS) {
                    try {
                        @Suppress("DEPRECATION")
                        val consentIntent = extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        // Shows the system consent screen; its outcome comes back to
                        // pinCodeIntentResultLauncher above.
                        pinCodeIntentResultLauncher.launch(consentIntent)
                    } catch (ex: Exception) {
                        Log.e(TAG, "Failed to launch consent intent", ex)
                    }
                } else {
                    Log.e(TAG, "Sms retrieve failed with statusCode: $statusCode")
                }
                // The receiver is one-shot: it is removed after the first retrieval broadcast,
                // whether that broadcast succeeded or failed.
                unregisterSmsVerificationReceiver()
            }
        }
    }

    /**
     * childFragmentManager throws IllegalStateException when the fragment is not attached; that
     * case is reported as no page.
     */
    private fun getEnterPhonePinPageFragment(): EnableAccountProtectionEnterPhonePinPageFragment? = try {
        childFragmentManager.fragments.filterIsInstance<EnableAccountProtectionEnterPhonePinPageFragment>().firstOrNull()
    } catch (e: IllegalStateException) {
        null
    }

    /**
     * The order here fixes the page indexes that onActivityCreated jumps to, so a reorder must
     * update those numbers too.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        { EnableAccountProtectionIntroPageFragment() },
        { EnableAccountProtectionEnterEmailPinPageFragment() },
        { EnableAccountProtectionRecoveryCodesPageFragment() },
        { EnableAccountProtectionEnterPhonePageFragment() },
        { EnableAccountProtectionEnterPhonePinPageFragment() },
        { EnableAccountProtectionConfirmPageFragment() },
        { EnableAccountProtectionCompletePageFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the original arguments; either must carry details or
        // creation fails.
        val args = savedInstanceState ?: arguments
        details = args?.getParcelable<IdEnableAccountProtectionDetails>(DETAILS) ?: throw IllegalArgumentException("Missing enable account protection details")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(DETAILS, details)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On restore the pager keeps its own position, so the start page is only chosen on first
        // creation.
        if (savedInstanceState != null) {
            return
        }

        val details = arguments?.getParcelable<Parcelable>(DETAILS) as? IdEnableAccountProtectionDetails
        if (details != null) {
            // Picks the furthest step the details already cover; for example, phoneState set
            // without phoneAuthenticationToken opens page 4, the phone PIN entry.
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem =
                if (details.phoneAuthenticationToken != null) 5 // EnableAccountProtectionConfirmPageFragment
                else if (details.phoneState != null) 4 // EnableAccountProtectionEnterPhonePinPageFragment
                else if (details.emailAuthenticationToken != null) 2 // EnableAccountProtectionRecoveryCodesPageFragment
                else if (details.emailState != null) 1 // EnableAccountProtectionEnterEmailPinPageFragment
                else 0 // EnableAccountProtectionIntroPageFragment
        }
    }

    override fun onDestroy() {
        unregisterSmsVerificationReceiver()
        super.onDestroy()
    }

    private fun registerSmsVerificationReceiver() {
        context?.applicationContext?.let { ctx ->
            Log.d(TAG, "Register smsVerificationReceiver")
            // The broadcast permission limits delivery to senders holding that permission.
            ctx.registerReceiver(
                smsVerificationReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                "com.google.android.gms.auth.api.phone.permission.SEND", null
            )
        }
    }

    private fun unregisterSmsVerificationReceiver() {
        context?.applicationContext?.let { ctx ->
            Log.d(TAG, "Unregister smsVerificationReceiver")
            // unregisterReceiver throws when the receiver is not registered, which happens when
            // onDestroy follows an already handled broadcast.
            try {
                ctx.unregisterReceiver(smsVerificationReceiver)
            } catch (ex: Exception) {
                Log.w(TAG, "Failed to unregister smsVerificationReceiver", ex)
            }
        }
    }

    /**
     * Clears any earlier code first so a stale PIN is not kept while a new SMS is awaited.
     */
    fun retrieveSms() {
        receivedPhonePinCode = null
        context?.let { ctx ->
            registerSmsVerificationReceiver()
            // A null sender means an SMS from any number may be offered for consent.
            SmsRetriever.getClient(ctx).startSmsUserConsent(null)
        }
    }

    /**
     * Back stack record that rebuilds this flow fragment with the same details.
     */
    internal data class BackStackEntry(val details: IdEnableAccountProtectionDetails?) : FlowFragment.BackStackEntry(), KParcelable {
        /**
         * Reads details in the same single-field order that writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<IdEnableAccountProtectionDetails>(IdEnableAccountProtectionDetails::class.java.classLoader))

        override val bodyFragmentClass: Class<out BaseFragment> = EnableAccountProtectionFlowFragment::class.java

        override val slideOnEnter = false

        /**
         * Passes three progress step string keys to the shared head fragment.
         */
        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment = FlowFragment.HeadFragment.newInstance(
            "enable_account_protection_progress_step_1",
            "enable_account_protection_progress_step_2",
            "enable_account_protection_progress_step_3"
        )

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        /**
         * Adds details under DETAILS to any arguments the base class set, which is where onCreate
         * reads them.
         */
        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            return super.newBodyFragment(mainActivity).also {
                val args = it.arguments ?: Bundle()
                args.putParcelable(DETAILS, details)
                it.arguments = args
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(details, flags)
        }

        companion object {
            @Suppress("unused")
            @JvmField val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
