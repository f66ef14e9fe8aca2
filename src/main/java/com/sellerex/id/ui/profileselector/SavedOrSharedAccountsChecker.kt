/*
 * Callback that runs the selector's empty-accounts check on the given fragment.
 */
package com.sellerex.id.ui.profileselector

internal object SavedOrSharedAccountsChecker : (ProfileSelectorFragment) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment) {
        fragment.checkIfNoSavedOrSharedAccounts()
    }
}
