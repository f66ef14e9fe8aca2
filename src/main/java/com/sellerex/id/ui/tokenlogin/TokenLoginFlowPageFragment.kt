/*
 * Base for token login pages, exposing the parent flow fragment's state with defaults when the
 * parent is missing or of another type: empty token, unbound, null email and system.
 */
package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

abstract class TokenLoginFlowPageFragment : FlowPageFragment() {

    open val loginFlowFragment get() = parentFragment as? TokenLoginFlowFragment
    val email get() = loginFlowFragment?.email
    val scidToken get() = loginFlowFragment?.scidToken ?: ""
    val bound get() = loginFlowFragment?.bound ?: false
    val system: IdConnectedSystem? get() = loginFlowFragment?.system
}
