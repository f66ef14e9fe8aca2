/*
 * Gives every login page shared properties that read and write the state held by the parent
 * YoungPlayerLoginFlowFragment, so all pages see one copy. When the parent fragment is missing or
 * of another type, getters fall back to null, false or an empty string, and setters do nothing.
 */
package com.sellerex.id.ui.youngplayer.login

import androidx.fragment.app.Fragment
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

abstract class YoungPlayerLoginFlowPageFragment: FlowPageFragment() {
    var email: String?
        get() = getLoginFlowFragment()?.loginDetails?.email
        set(value) {
            // The parent's details are replaced with a copy that changes only this field, so the
            // new value is what the parent saves in onSaveInstanceState.
            getLoginFlowFragment()?.loginDetails?.let {
                getLoginFlowFragment()?.loginDetails = it.copy(email = value)
            }
        }

    var remember: Boolean
        get() = getLoginFlowFragment()?.loginDetails?.remember ?: false
        set(value) {
            getLoginFlowFragment()?.loginDetails?.let {
                getLoginFlowFragment()?.loginDetails = it.copy(remember = value)
            }
        }

    var pin: String
        get() = getLoginFlowFragment()?.pin ?: ""
        set(value) {
            getLoginFlowFragment()?.pin = value
        }

    var bound: Boolean
        get() = getLoginFlowFragment()?.bound ?: false
        set(value) {
            getLoginFlowFragment()?.bound = value
        }

    var system: IdConnectedSystem?
        get() = getLoginFlowFragment()?.system
        set(value) {
            getLoginFlowFragment()?.system = value
        }

    /**
     * This property is read-only because the parent resolves it lazily from its back stack entry.
     */
    val forcedLogin: Boolean
        get() = getLoginFlowFragment()?.forcedLogin ?: false

    /**
     * Returns null when there is no parent fragment or the parent is not the login flow fragment.
     */
    open fun getLoginFlowFragment(): YoungPlayerLoginFlowFragment? {
        return this.parentFragment as? YoungPlayerLoginFlowFragment
    }
}
