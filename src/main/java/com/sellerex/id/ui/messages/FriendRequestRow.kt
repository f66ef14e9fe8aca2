/*
 * Adapts a friend and its acquaintance relationship into a list row for the friend-request layout,
 * exposing the values the row shows. Identity for list diffing rests on the account alone, while
 * content equality compares name, image and timestamp.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

import java.util.Date

data class FriendRequestRow(
    val friend: IdFriendInfo,
    val relationship: IdRelationshipStatus.Acquaintance
) : Row {

    val account: IdSocialAccount
        get() = friend.account

    val name: String?
        get() = friend.name

    val image: ProfileImage
        get() = friend.image

    val timestamp: Date
        get() = relationship.timestamp

    val tag: String?
        get() {
            // Prefers the code generated from scid. When scid is null it falls back to the app
            // account's account string, and it is null if both are missing.
            return account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account
        }

    override val layoutResId: Int
        get() = R.layout.fragment_messages_list_item_friend_request

    override fun isTheSame(other: Row): Boolean {
        return other is FriendRequestRow &&
                other.account == account
    }

    override fun areContentsTheSame(other: Row): Boolean {
        // Relationship and tag aren't compared, so a change to them alone doesn't count as a
        // content change.
        return other is FriendRequestRow
                && name == other.name
                && image == other.image
                && timestamp == other.timestamp
    }
}
