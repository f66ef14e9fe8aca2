/*
 * Joins a fixed list of in-game friends with profiles parsed from several JSON arrays, indexing
 * the parsed profiles by account. Each friend becomes one info object in its original order, so
 * the output length always equals the friend list's length.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfilePartial
import org.json.JSONArray

internal class MergeIngameFriends(private val ingameFriends: List<IdIngameFriend>) : (List<JSONArray>) -> List<IdIngameFriendInfo> {
    override fun invoke(data: List<JSONArray>): List<IdIngameFriendInfo> {
        // associateBy keeps the last profile when one account appears more than once across the
        // arrays.
        val partialProfiles = data.flatMap { IdPublicProfilePartial.parse(it) }.associateBy { it.account }

        // Friends without a parsed profile get a bare partial profile for their account
        return ingameFriends.map { friend ->
            IdIngameFriendInfo(
                friend.appAccount,
                friend.username,
                friend.realname,
                friend.imageUrl,
                friend.isFacebookFriend,
                partialProfiles[friend.account] ?: IdPublicProfilePartial(friend.account)
            )
        }
    }
}
