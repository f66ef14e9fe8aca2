/*
 * Runs a three-page flow for turning off account protection (intro, email PIN entry, confirmation)
 * and holds the shared `details` object that the pages read and replace. `onCreate` restores
 * `details` from saved state or else from the arguments. On a first start, `onActivityCreated`
 * opens the pager at the page matching how far `details` has progressed. `BackStackEntry` carries
 * `details` into the fragment's arguments and writes them to a `Parcel`.
 */
package com.sellerex.id.ui.deactivateaccountprotection

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdDeactivateAccountProtectionDetails
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

class DeactivateAccountProtectionFlowFragment: FlowFragment() {

    val TAG: String = javaClass.simpleName

    companion object {
        private const val DETAILS = "details"
        /**
         * Matches a run of exactly six digits bounded on both sides, so "code 123456." yields
         * "123456" while "1234567" yields nothing; `parsePinCode` returns the first match or null.
         */
        private val pinCodeRegex = "\\b\\d{6}\\b".toRegex()
        fun parsePinCode(sms: String): String? = pinCodeRegex.find(sms)?.value
    }

    /**
     * Pages are built lazily by index, and the order matters: indices 0, 1 and 2 are the page
     * numbers chosen in `onActivityCreated`.
     */
    override val fragments = arrayOf<() -> FlowPageFragment>(
        { DeactivateAccountProtectionIntroPageFragment() },
        { DeactivateAccountProtectionEnterEmailPinPageFragment() },
        { DeactivateAccountProtectionConfirmPageFragment() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so details replaced by a page survive recreation; if
        // neither holds them, creation fails with an exception.
        details = (savedInstanceState ?: this.arguments)?.getParcelable(DETAILS)
            ?: throw IllegalArgumentException("Missing enable account protection details")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(DETAILS, details)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only on a first creation, not on restore, is the starting page derived from the
        // arguments.
        if (savedInstanceState != null) return
        arguments?.getParcelable<IdDeactivateAccountProtectionDetails>(DETAILS)?.let { details ->
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = when {
                details.emailAuthenticationToken != null -> 2
                details.emailState != null -> 1
                else -> 0
            }
        }
    }

    /**
     * Read and replaced by the page fragments through their parent; set in `onCreate`, which
     * throws rather than leave it null.
     */
    var details: IdDeactivateAccountProtectionDetails? = null

    internal data class BackStackEntry(val details: IdDeactivateAccountProtectionDetails?) : FlowFragment.BackStackEntry(), KParcelable {

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = DeactivateAccountProtectionFlowFragment::class.java

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return FlowFragment.HeadFragment.newInstance("disable_account_protection_progress_step_1", "disable_account_protection_progress_step_2",
                    null)
        }

        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            // Keeps any arguments the base class set and adds the details under the same key that
            // `onCreate` reads.
            return super.newBodyFragment(mainActivity).also {
                it.arguments = (it.arguments ?: Bundle()).apply {
                    putParcelable(DETAILS, details)
                }
            }
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override val slideOnEnter: Boolean
            get() = false

        /**
         * Reads back only the details, matching the single value written in `writeToParcel`.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(IdDeactivateAccountProtectionDetails::class.java.classLoader))

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(details, flags)
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

}
