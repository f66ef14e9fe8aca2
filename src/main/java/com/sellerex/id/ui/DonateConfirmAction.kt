/*
 * Confirm action for a dialog: records a "Donate" click event tagged with analyticsName, then runs
 * okCallback, in that order.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId

class DonateConfirmAction(private val analyticsName: String, private val okCallback: () -> Unit) : (ConfirmDialogFragment) -> Unit {
    override fun invoke(dialog: ConfirmDialogFragment) {
        SupercellId.sharedServices.analytics.trackEvent("Donate $analyticsName", "click", "Donate")
        okCallback()
    }
}
