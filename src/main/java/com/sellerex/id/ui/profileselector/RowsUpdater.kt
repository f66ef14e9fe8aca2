/*
 * Callback that holds two fixed account lists and, when profiles arrive, rebuilds the selector's
 * rows from those lists and the received profile map.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.api.SharedProfile

internal class RowsUpdater(private val localAccounts: List<IdAccount>, private val sharedAccounts: List<IdAccount>) : (ProfileSelectorFragment, Map<String, SharedProfile>) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, profiles: Map<String, SharedProfile>) {
        fragment.updateRows(localAccounts, sharedAccounts, profiles)
    }
}
