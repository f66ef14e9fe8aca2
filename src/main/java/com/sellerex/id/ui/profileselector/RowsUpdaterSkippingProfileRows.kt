/*
 * Profile callback that rebuilds the selector rows from fixed account lists only while no bound or
 * not-bound profile row is shown yet; once either kind exists, later results leave the arranged
 * list untouched.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.api.SharedProfile

internal class RowsUpdaterSkippingProfileRows(private val localAccounts: List<IdAccount>, private val sharedAccounts: List<IdAccount>) : (ProfileSelectorFragment, Map<String, SharedProfile>) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, profiles: Map<String, SharedProfile>) {
        if (fragment.rows?.any {
                    it is ProfileSelectorFragment.ProfileRow || it is ProfileSelectorFragment.NotBoundProfileRow
                } == true) {
            // Profile rows have already been arranged
            return
        }

        fragment.updateRows(localAccounts, sharedAccounts, profiles)
    }
}
