package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo
import kotlinx.coroutines.Deferred

/**
 * Fetches the info of the ingame friends that are not yet friends
 * and have not been sent an invite.
 */
object IngameFriendsFetcher : (IdFriends) -> Deferred<List<IdIngameFriendInfo>> {
    override fun invoke(friends: IdFriends): Deferred<List<IdIngameFriendInfo>> {
        val existingFriends = SupercellId.getIngameFriends()
        // Accounts that are already friends or already have a sent invite are excluded. The set
        // makes each lookup in the filter constant time.
        val excluded = friends.friends.plus(friends.sentInvites).map { it.account }.toSet()
        return SupercellId.sharedServices.socialApi.getIngameFriends(
                existingFriends.filterNot { excluded.contains(it.account) }
        )
    }
}
