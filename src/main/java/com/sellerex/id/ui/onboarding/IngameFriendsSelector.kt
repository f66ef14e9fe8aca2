/*
 * Takes the in-game friends, drops those whose account is already an app friend or has a sent
 * invite, and asynchronously requests info for the rest.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo
import kotlinx.coroutines.Deferred

internal object IngameFriendsSelector: (IdFriends) -> Deferred<List<IdIngameFriendInfo>> {
    override fun invoke(friends: IdFriends): Deferred<List<IdIngameFriendInfo>> {
        val ingameFriends = SupercellId.getIngameFriends()
        // A set gives fast membership checks in the filter below.
        val appFriendAccounts = (friends.friends + friends.sentInvites).map { it.account }.toSet()
        val filteredUids = ingameFriends.filterNot { appFriendAccounts.contains(it.account) }
        return SupercellId.sharedServices.socialApi.getIngameFriends(filteredUids)
    }
}
