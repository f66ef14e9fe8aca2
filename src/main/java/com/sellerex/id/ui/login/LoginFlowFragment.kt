/*
 * Runs the five-page login flow and holds the state its pages share: login details, PIN, bound
 * flag and connected system. A BackStackEntry carries optional login details and the forced-login
 * flag as a Parcelable. When it builds the body fragment, it puts the details into that fragment's
 * arguments, where onCreate reads them. onSaveInstanceState and onCreate keep the details, PIN and
 * bound flag across recreation, and onActivityCreated skips the intro page on a first start with a
 * known email.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.util.KParcelable

internal class LoginFlowFragment : FlowFragment() {
    internal data class BackStackEntry(
        val loginDetails: IdLoginDetails?,
        val forcedLogin: Boolean
    ) : FlowFragment.BackStackEntry(), KParcelable {
        override val slideOnEnter: Boolean
            get() = false

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = LoginFlowFragment::class.java

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
            return true
        }

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return HeadFragment.newInstance(
                "log_in_progress_step_1",
                "log_in_progress_step_2",
                "log_in_progress_step_3"
            )
        }

        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            // Adds the details to any arguments the base class already set instead of replacing
            // them; a null value leaves onCreate on its default details.
            val fragment = super.newBodyFragment(mainActivity)
            val args = fragment.arguments ?: Bundle()
            args.putParcelable(
                LoginFlowFragment.LOGIN_DETAILS,
                loginDetails
            )
            fragment.arguments = args
            return fragment
        }

        /**
         * Write order must match the Parcel constructor, which reads the details first and the
         * boolean second.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(loginDetails, flags)
            ParcelCompat.writeBoolean(dest, forcedLogin)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry(parcel)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }

        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdLoginDetails::class.java.classLoader),
            ParcelCompat.readBoolean(parcel)
        )
    }
    /**
     * Kept when neither saved state nor arguments hold details; pages swap in copies rather than
     * changing it in place.
     */
    var loginDetails: IdLoginDetails = IdLoginDetails(null, true, false)
    var pin: String? = null
    var system: IdConnectedSystem? = null
    var bound: Boolean = false
    /**
     * Read once, on first access, from this fragment's back stack entry, and false when there is
     * no entry.
     */
    val forcedLogin by lazy { (backStackEntry() as BackStackEntry?)?.forcedLogin ?: false }

    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        { LoginIntroPageFragment() },
        { LoginEnterEmailPageFragment() },
        { LoginEnterPinPageFragment() },
        { LoginConfirmPageFragment() },
        { LoginGameConnectedPageFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.getParcelable<IdLoginDetails>(LOGIN_DETAILS)?.let {
            loginDetails = it
        }
        // The PIN comes only from saved state, so a fresh start has none.
        pin = savedInstanceState?.getString(PIN)
        bound = savedInstanceState?.getBoolean(BOUND) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(LOGIN_DETAILS, loginDetails)
        // Skipped when null, so restoring reads back null.
        pin?.let { outState.putString(PIN, it) }
        outState.putBoolean(BOUND, bound)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On recreation the pager keeps its restored page instead of jumping to the one the
        // arguments select.
        if (savedInstanceState != null) {
            return
        }
        val loginDetails = arguments?.getParcelable<IdLoginDetails>(LOGIN_DETAILS)
        // A null or empty email stays on the intro page; the indexes below follow the order of
        // fragments.
        if (loginDetails != null && !loginDetails.email.isNullOrEmpty()) {
            // With a known email, start at the email page, or at the PIN page once a login request was sent
            requireView().findViewById<FlowPager>(R.id.flowPager)
                .setCurrentItem(if (loginDetails.loginRequestSent) 2 else 1)
        }
    }

    companion object {
        private const val LOGIN_DETAILS = "loginDetails"
        private const val PIN = "pin"
        private const val BOUND = "bound"
    }
}
