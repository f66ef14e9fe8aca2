/*
 * Hosts a two-page token login flow: a confirmation page followed by a game-connected page. On
 * creation it loads the email, token and bound flag from its back stack entry, then sends one
 * validation request for the token. A flag saved in the instance state keeps a recreated fragment
 * from sending that request again. A successful response updates bound and system and notifies
 * dataChanged observers. A failure shows an error popup whose callback replaces the screen with
 * the login flow for the stored email, while the pages read the shared state through their parent
 * fragment.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import androidx.fragment.app.Fragment
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NotLoggedInHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.subscribeUiWith
import java.util.Observable

class TokenLoginFlowFragment : FlowFragment() {

    /**
     * Page factories in display order; each lambda builds a fresh page instance when it is called.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
            { TokenLoginConfirmPageFragment() },
            { TokenLoginGameConnectedPageFragment() }
    )

    data class BackStackEntry(
        val email: String?,
        val scidToken: String,
        val bound: Boolean
    ) : FlowFragment.BackStackEntry(), KParcelable {

        // Reads fields in the same order writeToParcel writes them; a null token string becomes
        // empty.
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString() ?: "",
            ParcelCompat.readBoolean(parcel)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(email)
            dest.writeString(scidToken)
            ParcelCompat.writeBoolean(dest, bound)
        }

        // The flow fragment itself is the body shown for this entry.
        override val bodyFragmentClass: Class<out BaseFragment> = TokenLoginFlowFragment::class.java

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = true
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = NotLoggedInHeadFragment::class.java
        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            // Instantiates the head by the class name from headFragmentClass, so the two always
            // agree.
            return Fragment.instantiate(mainActivity, headFragmentClass(mainActivity).name) as BaseFragment
        }

        override val slideOnEnter = false

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where the Parcelable machinery
             * looks for it.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    var email: String? = null
    var bound = false

    var scidToken: String? = null
    /**
     * True once the validation request has been sent; it survives recreation under the
     * VALIDATE_SENT key.
     */
    private var validateSent = false

    var system: IdConnectedSystem? = null

    // Marks itself as changed so that every notification reaches the observers
    val dataChanged: Observable = object : Observable() {
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restored before the request check, so a recreated fragment does not validate again.
        validateSent = savedInstanceState?.getBoolean(VALIDATE_SENT) ?: false

        // Entry values overwrite the fields; with no entry the token stays null and no request is
        // sent.
        backStackEntry<BackStackEntry>()?.let { entry ->
            email = entry.email
            scidToken = entry.scidToken
            bound = entry.bound
        }

        // The local copy lets the null check smart-cast the mutable property.
        val token = scidToken
        if (!validateSent && token != null) {
            // Set before sending, so the flag is already saved if the fragment is recreated before
            // the response arrives.
            validateSent = true
            val request = SupercellId.sharedServices.ingameAccountApi.tokenLoginValidate(token)
            // The handlers take the fragment as a parameter and write to that fragment instead of
            // the captured one.
            request.subscribeUiWith(
                this,
                { fragment, loginResponse ->
                    fragment.bound = loginResponse.isBound
                    fragment.system = loginResponse.system
                    // Pages observing dataChanged can refresh with the new bound flag and system.
                    fragment.dataChanged.notifyObservers()
                },
                { fragment, exception ->
                    fragment.showError(exception)
                }
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so that onCreate can skip a second validation.
        outState.putBoolean(VALIDATE_SENT, validateSent)
        super.onSaveInstanceState(outState)
    }

    /**
     * The popup callback receives the dialog and sends the user to the login flow prefilled with
     * this flow's email.
     */
    fun showError(error: Exception) {
        getMainActivity(this)?.showErrorMessagePopup(error, { _: BaseDialogFragment ->
            getMainActivity(this@TokenLoginFlowFragment)?.let { mainActivity ->
                mainActivity.replace(
                    mainActivity.loginFlowBackStackEntry(
                        IdLoginDetails(this@TokenLoginFlowFragment.email, true, false)))
            }
        })
    }

    companion object {
        private const val VALIDATE_SENT = "validateSent"
    }
}
