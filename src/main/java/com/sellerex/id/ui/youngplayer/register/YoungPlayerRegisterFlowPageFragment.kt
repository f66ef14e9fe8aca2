/*
 * Base for the register flow's pages that finds the parent flow fragment and routes email reads
 * and writes to it.
 */
package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.ui.FlowPageFragment

abstract class YoungPlayerRegisterFlowPageFragment : FlowPageFragment() {
    open val registerFlowFragment get() = parentFragment as? YoungPlayerRegisterFlowFragment

    var email: String?
        get() = registerFlowFragment?.email
        set(value) {
            registerFlowFragment?.email = value
        }
}
