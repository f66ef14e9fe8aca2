/*
 * Base class for pages of the account protection flow. It reads and writes the shared details
 * through the parent flow fragment. When details carrying an email state are stored, it also
 * registers them as a pending account protection modification.
 */
package com.sellerex.id.ui.enableaccountprotection

import androidx.fragment.app.Fragment

import com.sellerex.id.IdEnableAccountProtectionDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowPageFragment

internal abstract class EnableAccountProtectionFlowPageFragment : FlowPageFragment() {
    var details: IdEnableAccountProtectionDetails?
        get() = flowFragment?.details
        set(value) {
            // Null assignments are ignored, so pages cannot clear the shared details.
            if (value != null) {
                flowFragment?.let {
                    it.details = value
                }

                if (value.emailState != null) {
                    SupercellId.setPendingAccountProtectionModification(value)
                }
            }
        }

    /**
     * Null when this page is not hosted inside EnableAccountProtectionFlowFragment, which turns
     * details reads into null and writes to the parent into no-ops.
     */
    val flowFragment: EnableAccountProtectionFlowFragment? get() = parentFragment as? EnableAccountProtectionFlowFragment
}
