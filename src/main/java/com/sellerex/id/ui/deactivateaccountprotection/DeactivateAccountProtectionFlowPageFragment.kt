/*
 * Gives each page of the deactivation flow access to the parent flow's `details`. Assigning a
 * non-null value replaces the parent's copy. Once an email state is present, it also records the
 * value as a pending deactivation.
 */
package com.sellerex.id.ui.deactivateaccountprotection

import com.sellerex.id.IdDeactivateAccountProtectionDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowPageFragment

abstract class DeactivateAccountProtectionFlowPageFragment : FlowPageFragment() {

    var details: IdDeactivateAccountProtectionDetails?
        get() = flowFragment?.details
        set(value) {
            // Null assignments are ignored, and nothing is stored when the page is not hosted by
            // the flow fragment.
            if (value != null) {
                flowFragment?.details = value

                if (value.emailState != null) {
                    SupercellId.setPendingAccountProtectionDeactivate(value)
                }
            }
        }

    /**
     * Null unless the parent fragment is the deactivation flow, in which case `details` reads
     * null.
     */
    val flowFragment get() = parentFragment as? DeactivateAccountProtectionFlowFragment

}
