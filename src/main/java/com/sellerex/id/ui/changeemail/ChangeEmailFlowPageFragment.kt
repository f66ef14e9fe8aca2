/*
 * Base for the change-email pages, exposing the parent flow fragment's shared details and PIN as
 * properties that read and write through to it.
 */
package com.sellerex.id.ui.changeemail

import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowPageFragment

abstract class ChangeEmailFlowPageFragment : FlowPageFragment() {
    val changeEmailFlowFragment: ChangeEmailFlowFragment?
        get() = parentFragment as? ChangeEmailFlowFragment

    var changeEmailDetails: IdChangeEmailDetails?
        get() = changeEmailFlowFragment?.changeEmailDetails
        set(value) {
            // Null is ignored; a non-null value goes to setPendingEmailChange before the parent is
            // updated.
            value ?: return

            SupercellId.setPendingEmailChange(value)
            changeEmailFlowFragment?.changeEmailDetails = value
        }

    var pin: String
        get() = changeEmailFlowFragment?.pin ?: ""
        set(value) {
            changeEmailFlowFragment?.pin = value
        }
}
