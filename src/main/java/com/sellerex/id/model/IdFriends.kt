/*
 * Parses a friend array and sorts the entries into lists by their relationship status.
 */
package com.sellerex.id.model

import org.json.JSONArray

data class IdFriends(
        val friends: List<IdFriendInfo>,
        val sentInvites: List<IdFriendInfo>,
        val receivedInvites: List<IdFriendInfo>,
        val strangers: List<IdFriendInfo>)
{
    companion object {
        fun parse(data: JSONArray): IdFriends {
            val profiles = IdFriendInfo.parse(data)

            val friends = profiles.filter { it.relationship is IdRelationshipStatus.Acquaintance.Friends }
            val sent = profiles.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestSent }
            val received = profiles.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
            // Profiles with any other relationship, such as the Strangers default, land in no
            // list, and strangers is always empty here.
            val strangers = listOf<IdFriendInfo>()

            return IdFriends(friends, sent, received, strangers)
        }
    }
}
