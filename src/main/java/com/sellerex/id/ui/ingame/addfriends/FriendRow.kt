/*
 * Wraps a received friend request, the friend's info plus its Acquaintance status, as a Row; the
 * account identifies the row, and name, image and request timestamp decide whether it is redrawn.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(val friend: IdFriendInfo, val relationship: IdRelationshipStatus.Acquaintance): Row {
    override val layoutResId: Int = R.layout.fragment_ingame_friend_requests_item_friend_request
    val account get() = friend.account
    val name get() = friend.name
    val image get() = friend.image
    val timestamp get() = relationship.timestamp
    /**
     * Hashtag code of the scid when present, else the app account name, else null.
     */
    val tag get() = friend.account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: friend.account.appAccount?.account

    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.account == account
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return when(other) {
            !is FriendRow -> false
            else -> name == other.name &&
                    image == other.image &&
                    timestamp == other.timestamp
        }
    }

}
