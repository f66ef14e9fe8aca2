/*
 * Runs a five-page login flow for young players and holds the state its pages share: the login
 * details, PIN, bound flag and connected system. The nested BackStackEntry carries optional login
 * details and a forced-login flag. It builds a head fragment from three progress-step keys and a
 * body fragment whose arguments hold those details, and it can be written to a Parcel. When
 * created, the fragment takes the details from saved state first and from its arguments otherwise,
 * while PIN and bound come only from saved state. On a first start, it jumps the pager to the
 * email or PIN page when the arguments already contain an email.
 */
package com.sellerex.id.ui.youngplayer.login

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

class YoungPlayerLoginFlowFragment: FlowFragment() {
    /**
     * Written to the Parcel as loginDetails and then forcedLogin, and the Parcel constructor must
     * read them back in that same order.
     */
    data class BackStackEntry(val loginDetails: IdLoginDetails?, val forcedLogin: Boolean): FlowFragment.BackStackEntry(), KParcelable {
        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment = HeadFragment.newInstance(
            "log_in_progress_step_1", "log_in_progress_step_2", "log_in_progress_step_3"
        )
        override val bodyFragmentClass = YoungPlayerLoginFlowFragment::class.java
        override val slideOnEnter = false
        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            // add login details to bundle of body fragment
            val bodyFragment = super.newBodyFragment(mainActivity)
            val arguments: Bundle = bodyFragment.arguments ?: Bundle()
            // A null loginDetails is stored under the key as null, so onCreate reads nothing there
            // and keeps its default details.
            arguments.putParcelable(LOGIN_DETAILS, loginDetails)
            bodyFragment.arguments = arguments
            return bodyFragment
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = true

        constructor(parcel: Parcel): this(
            parcel.readParcelable<IdLoginDetails>(IdLoginDetails::class.java.classLoader),
            ParcelCompat.readBoolean(parcel)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(loginDetails, flags)
            ParcelCompat.writeBoolean(dest, forcedLogin)
        }

        companion object {

            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Used only when neither saved state nor the arguments supply details, and replaced through
     * copies by the page fragments.
     */
    var loginDetails: IdLoginDetails = IdLoginDetails(null, true, false)
    var pin: String? = null
    var bound = false
    var system: IdConnectedSystem? = null
    /**
     * Read once, on first access, from this fragment's back stack entry, and false when there is
     * no entry of this type.
     */
    val forcedLogin: Boolean by lazy {
        val backStackEntry: YoungPlayerLoginFlowFragment.BackStackEntry? = backStackEntry()
        backStackEntry?.forcedLogin ?: false
    }

    /**
     * The page order matters because onActivityCreated jumps by index, with 1 for entering the
     * email and 2 for entering the PIN.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        { YoungPlayerLoginIntroPageFragment() },
        { YoungPlayerLoginEnterEmailPageFragment() },
        { YoungPlayerLoginEnterPinPageFragment() },
        { YoungPlayerLoginConfirmPageFragment() },
        { YoungPlayerLoginGameConnectedPageFragment() }

    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.getParcelable<IdLoginDetails>(LOGIN_DETAILS)?.let {
            loginDetails = it
        }
        // The arguments never hold these values, so a fresh start always has a null PIN and bound
        // set to false.
        pin = savedInstanceState?.getString(PIN)
        this.bound = savedInstanceState?.getBoolean(BOUND) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(LOGIN_DETAILS, loginDetails)
        // The PIN is saved only once set, and restoring without it reads back null.
        if (pin != null) {
            outState.putString(PIN, pin)
        }
        outState.putBoolean(BOUND, this.bound)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState != null) {
            // savedInstanceState will take care of the rest
            return
        }

        // Go directly to a page if there is email present
        val argLoginDetails = arguments?.getParcelable<IdLoginDetails>(LOGIN_DETAILS)
        // For example, an email with loginRequestSent true opens page 2, the same email with
        // loginRequestSent false opens page 1, and a null or empty email leaves the intro page
        // showing.
        if (argLoginDetails != null) {
            if (! argLoginDetails.email.isNullOrEmpty()) {
                if (argLoginDetails.loginRequestSent) {
                    requireView().findViewById<FlowPager>(R.id.flowPager).setCurrentItem(2) // PIN
                } else {
                    requireView().findViewById<FlowPager>(R.id.flowPager).setCurrentItem(1) // Email
                }
                return
            }
        }
    }

    companion object {
        private const val LOGIN_DETAILS = "loginDetails"
        private const val PIN = "pin"
        private const val BOUND = "bound"
    }

}
