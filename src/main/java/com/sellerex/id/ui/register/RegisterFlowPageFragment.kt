package com.sellerex.id.ui.register

import com.sellerex.id.ui.FlowPageFragment

abstract class RegisterFlowPageFragment : FlowPageFragment() {

    /**
     * These delegate to the parent RegisterFlowFragment so every page shares one value. If the
     * parent is not one, reads give null or false and writes are dropped.
     */
    var email: String?
        get() {
            return getRegisterFlowFragment()?.email
        }
        set(value) {
            getRegisterFlowFragment()?.email = value
        }

    var acceptMarketing: Boolean
        get() {
            return getRegisterFlowFragment()?.acceptMarketing ?: false
        }
        set(value) {
            getRegisterFlowFragment()?.acceptMarketing = value
        }

    open fun getRegisterFlowFragment(): RegisterFlowFragment? {
        return parentFragment as? RegisterFlowFragment
    }
}
