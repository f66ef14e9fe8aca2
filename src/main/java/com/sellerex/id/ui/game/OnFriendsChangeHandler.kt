/*
 * Turns a friends update into ranking rows for the fragment's game. Only a Left result is used,
 * and nothing happens when there is no game name. Rows are shown first without profiles and
 * rebuilt once the profiles load.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.then

internal class OnFriendsChangeHandler(private val gameFragment: GameFragment) :
    ((Either<IdFriends, NormalizedError>?) -> Unit) {
    override fun invoke(either: Either<IdFriends, NormalizedError>?) {
        val gameName = gameFragment.gameName ?: return
        either?.left?.let { left ->
            val friends = left.friends.filter { friend ->
                gameName in friend.connectedSystems
            }
            gameFragment.friendsPlay = friends.size

            // Seeds profile-less rows only when none exist yet, so rows already shown are not
            // replaced by profile-less ones.
            if (gameFragment.friendsResult.isNullOrEmpty()) {
                gameFragment.friendsResult = gameFragment.createRankingRows(friends, listOf(), gameName)
            }

            gameFragment.friendResultSwitchMapper.next(
                SupercellId.sharedServices.socialApi.getProfiles(friends).then { profiles ->
                    gameFragment.createRankingRows(friends, profiles, gameName)
                }.mapFail { gameFragment.createRankingRows(friends, listOf(), gameName) }
            )
        }
    }
}
