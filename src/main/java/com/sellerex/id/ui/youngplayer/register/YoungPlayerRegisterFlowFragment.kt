/*
 * Runs a four-page registration flow (intro, email, pin, done) whose pages share one email value
 * held here. A back-stack entry builds the head fragment with three progress-step keys and the
 * body fragment, copying the pending registration's email into its arguments. The email is read
 * from saved state or arguments in onCreate and saved again in onSaveInstanceState. On first
 * creation, a non-empty email in the arguments moves the pager straight to the pin page.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity

class YoungPlayerRegisterFlowFragment : FlowFragment() {
    /**
     * Carries an optional pending registration and is Parcelable so the entry can be stored and
     * rebuilt.
     */
    data class BackStackEntry(
        val pendingRegistration: IdPendingRegistration? = null
    ) : FlowFragment.BackStackEntry(), Parcelable {
        override val slideOnEnter = false
        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        /**
         * Reads the single parcelable that writeToParcel writes, so both must stay in the same
         * order.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable<IdPendingRegistration>(IdPendingRegistration::class.java.classLoader))

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return FlowFragment.HeadFragment.newInstance(
                "register_progress_step_1",
                "register_progress_step_2",
                "register_progress_step_3")
        }

        override val bodyFragmentClass: Class<out BaseFragment> = YoungPlayerRegisterFlowFragment::class.java

        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            val result = super.newBodyFragment(mainActivity)

            // Without a pending registration the body fragment's arguments are left untouched;
            // otherwise EMAIL is merged into any existing arguments bundle.
            if(pendingRegistration != null) {
                val arguments = (result.arguments ?: Bundle()).apply {
                    putString(EMAIL, pendingRegistration.email)
                }

                result.arguments = arguments
            }

            return result
        }

        // Parcelable implementation

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeParcelable(pendingRegistration, flags)
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }

    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        { YoungPlayerRegisterIntroPageFragment() },
        { YoungPlayerRegisterEnterEmailPageFragment() },
        { YoungPlayerRegisterEnterPinPageFragment() },
        { YoungPlayerRegisterDonePageFragment() }
    )

    /**
     * Shared with every page through YoungPlayerRegisterFlowPageFragment.email, and null until
     * set.
     */
    var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When saved state exists it wins and the arguments are ignored, so an email changed by
        // the pages survives recreation; if that state lacks EMAIL the result is null.
        email = (savedInstanceState ?: arguments)?.getString(EMAIL)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val email = this.email
        // A null email writes no key, so the restore in onCreate yields null again.
        if(email != null) {
            outState.putString(EMAIL, email)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The jump below runs only on first creation, not when the fragment is recreated from
        // saved state.
        if(savedInstanceState != null) {
            return
        }

        // When an email was passed in, skip to the pin entering page.
        arguments?.getString(EMAIL)?.let {
            // An empty email leaves the pager where it is.
            if(it.isNotEmpty()) {
                // Index 2 is the third factory in fragments, the pin page.
                requireView().findViewById<FlowPager>(R.id.flowPager).setCurrentItem(2)
            }
        }
    }

    companion object {
        /**
         * Key used in the arguments, in saved state and in the body fragment's arguments built by
         * BackStackEntry.
         */
        private const val EMAIL = "email"
    }
}
