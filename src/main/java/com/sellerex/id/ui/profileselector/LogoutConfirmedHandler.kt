/*
 * Runs when a logout is confirmed: after logging the analytics event, it hides the account from
 * the shared list and then forgets it locally by its scid and email.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialogFragment

internal class LogoutConfirmedHandler(private val account: IdAccount) : (LogoutConfirmDialogFragment) -> Unit {
    override fun invoke(dialog: LogoutConfirmDialogFragment) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Confirm logout", null, true)

        SupercellId.sharedServices.globalState.hideSharedAccount(account.supercellId)
        SupercellId.forgetAccount(account.supercellId, account.email)
    }
}
