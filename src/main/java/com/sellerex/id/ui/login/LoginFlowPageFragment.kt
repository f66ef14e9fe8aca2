/*
 * Gives each login page read and write access to the state held by its parent login flow fragment,
 * so all pages work on one shared copy. When the page is not hosted by that fragment, the getters
 * return null, an empty PIN or false, and the setters do nothing.
 */
package com.sellerex.id.ui.login

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

internal abstract class LoginFlowPageFragment : FlowPageFragment() {
    open val loginFlowFragment: LoginFlowFragment?
        get() = parentFragment as? LoginFlowFragment

    var email: String?
        get() = loginFlowFragment?.loginDetails?.email
        set(value) {
            // The details are replaced with a copy that holds the new email, and remember below
            // works the same way.
            loginFlowFragment?.loginDetails?.let { loginDetails ->
                loginFlowFragment?.loginDetails = loginDetails.copy(email = value)
            }
        }

    var remember: Boolean
        get() = loginFlowFragment?.loginDetails?.remember ?: false
        set(value) {
            loginFlowFragment?.loginDetails?.let { loginDetails ->
                loginFlowFragment?.loginDetails = loginDetails.copy(remember = value)
            }
        }

    var pin: String
        get() = loginFlowFragment?.pin ?: ""
        set(value) {
            loginFlowFragment?.pin = value
        }

    var bound: Boolean
        get() = loginFlowFragment?.bound ?: false
        set(value) {
            loginFlowFragment?.bound = value
        }

    var system: IdConnectedSystem?
        get() = loginFlowFragment?.system
        set(value) {
            loginFlowFragment?.system = value
        }

    val forcedLogin
        get() = loginFlowFragment?.forcedLogin ?: false
}
