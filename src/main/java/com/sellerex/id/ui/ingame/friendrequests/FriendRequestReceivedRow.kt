/*
 * Wraps one received friend request as a list row, exposing the friend fields the adapter binds,
 * with diff rules that match rows by account and compare name, image and timestamp.
 */
package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

import java.util.Date

internal data class FriendRequestReceivedRow(
    val friend: IdFriendInfo
) : Row {
    override val layoutResId: Int = R.layout.fragment_ingame_friend_requests_item_friend_request

    val account get() = friend.account
    val name get() = friend.name
    val image get() = friend.image
    /**
     * Only an Acquaintance relationship carries a timestamp; otherwise a new Date of the current
     * time is made on each read.
     */
    val timestamp get() = (friend.relationship as? IdRelationshipStatus.Acquaintance)?.timestamp ?: Date()
    /**
     * The scid encoded by HashTagCodeGenerator, else the app account's account, else null.
     */
    val tag get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account

    override fun isTheSame(other: Row): Boolean =
        other is FriendRequestReceivedRow && other.account == account

    override fun areContentsTheSame(other: Row): Boolean =
        other is FriendRequestReceivedRow &&
                other.name == name &&
                other.image == image &&
                other.timestamp == timestamp
}
