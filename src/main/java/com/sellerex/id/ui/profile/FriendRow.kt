/*
 * Wraps an IdFriendInfo for the friends list and exposes its account, name, image, pending state
 * and a fallback tag. Identity is the account, and contents compare name, image and pending state.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(val friend: IdFriendInfo) : Row {

    val account: IdSocialAccount
        get() = friend.account

    val name: String?
        get() = friend.name

    val image: ProfileImage
        get() = friend.image

    /**
     * Any relationship other than Friends, such as a sent invite, counts as pending.
     */
    val pending: Boolean
        get() = friend.relationship !is IdRelationshipStatus.Acquaintance.Friends

    // Hash tag code of the scid, falling back to the app account.
    val tag: String?
        get() =
            account.scid
                ?.run { HashTagCodeGenerator.toCode(this) }
                ?: account.appAccount?.account

    override val layoutResId: Int
        get() = R.layout.fragment_profile_list_item_friend

    /**
     * Two rows refer to the same entry when their accounts are equal, even if other fields differ.
     */
    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.account == account
    }

    /**
     * The tag is left out of the comparison, so a change only to the tag does not count as a
     * content change.
     */
    override fun areContentsTheSame(other: Row): Boolean {
        return other is FriendRow
                && name == other.name
                && image == other.image
                && pending == other.pending
    }
}
