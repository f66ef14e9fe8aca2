/*
 * Wraps one sent friend request as a list row; it matches rows by account like the received row,
 * but compares only name and image, since it has no timestamp.
 */
package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

internal data class FriendRequestSentRow(
    val friend: IdFriendInfo
) : Row {
    override val layoutResId: Int = R.layout.fragment_ingame_friend_requests_item_friend_request_sent

    val account get() = friend.account
    val name get() = friend.name
    val image get() = friend.image
    /**
     * Same fallback order as the received row: encoded scid, then app account, then null.
     */
    val tag get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account

    override fun isTheSame(other: Row): Boolean =
        other is FriendRequestSentRow && other.account == account

    override fun areContentsTheSame(other: Row): Boolean =
        other is FriendRequestSentRow &&
                other.name == name &&
                other.image == image
}
