/*
 * Hosts a five-page change-email flow in a pager and holds the state its pages share: the
 * change-email details and an optional PIN. A back-stack entry carries the details as a Parcelable
 * and puts them into the body fragment's arguments, where onCreate reads them. Saved instance
 * state, when present, takes priority over those arguments. On a fresh start, onActivityCreated
 * moves the pager to the page that matches how far the details have progressed.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.viewpager.widget.FlowPager

import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

class ChangeEmailFlowFragment : FlowFragment() {
    /**
     * Order matters: onActivityCreated picks pages by index 0 to 3, so reordering these factories
     * changes which page a resumed flow opens.
     */
    override val fragments: Array<() -> FlowPageFragment> =
        arrayOf<() -> FlowPageFragment>(
                { ChangeEmailCurrentEmailEnterPinPageFragment() },
                { ChangeEmailEnterFutureEmailPageFragment() },
                { ChangeEmailFutureEmailEnterPinPageFragment() },
                { ChangeEmailConfirmPageFragment() },
                { ChangeEmailCompletePageFragment() }
        )

    lateinit var changeEmailDetails: IdChangeEmailDetails
    /**
     * Restored only from saved state, never from arguments, so a new flow starts with no PIN.
     */
    var pin: String? = null

    data class BackStackEntry(
            val changeEmailDetails: IdChangeEmailDetails?

    ) : FlowFragment.BackStackEntry(), KParcelable {

        /**
         * Reads the single field written by writeToParcel; the two must stay in the same order.
         */
        constructor(parcel: Parcel): this(
                parcel.readParcelable<IdChangeEmailDetails>(IdChangeEmailDetails::class.java.classLoader)
        )

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment = FlowFragment.HeadFragment.newInstance(
            "change_email_progress_step_1",
            "change_email_progress_step_2",
            "change_email_progress_step_3"
        )

        /**
         * Keeps any arguments the base class set and adds the details under the key onCreate
         * requires, so creation does not throw.
         */
        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment = super.newBodyFragment(mainActivity)
            .apply {
                val bundle = arguments ?: Bundle()
                bundle.putParcelable("changeEmailDetails", changeEmailDetails)

                arguments = bundle
            }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override val slideOnEnter: Boolean
            get() = false

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = ChangeEmailFlowFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(changeEmailDetails, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object: Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry(parcel)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the original arguments; despite its name this is a Bundle, not a
        // flag.
        val isRestore = savedInstanceState ?: arguments

        changeEmailDetails = isRestore
                ?.getParcelable(CHANGE_EMAIL_DETAILS)
                ?: throw IllegalArgumentException("Missing change email details")

        pin = savedInstanceState?.getString(PIN)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("changeEmailDetails", changeEmailDetails)

        pin?.let {
            outState.putString("pin", it)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState != null) {
            // No recovery needed
            return
        }
        val changeEmailDetails = arguments?.getParcelable<IdChangeEmailDetails>(CHANGE_EMAIL_DETAILS)

        if (changeEmailDetails != null) {
            val flowPager = view!!.findViewById<FlowPager>(R.id.flowPager)
            // Checks run from the most advanced step down. For example, details with
            // futureEmailState set but no futureEmailAuthenticationToken open page 2, the
            // future-email PIN page. The complete page at index 4 is never chosen here.
            flowPager.currentItem = when {
                changeEmailDetails.futureEmailAuthenticationToken != null -> 3
                changeEmailDetails.futureEmailState != null -> 2
                changeEmailDetails.currentEmailAuthenticationToken != null -> 1
                else -> 0
            }
        }
    }

    companion object {
        private const val CHANGE_EMAIL_DETAILS = "changeEmailDetails"
        private const val PIN = "pin"
    }
}
