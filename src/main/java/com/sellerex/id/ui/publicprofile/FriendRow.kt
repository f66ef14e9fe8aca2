/*
 * Row model for one entry of a public profile's friend list, built from an account, its display
 * data and its relationship.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

internal data class FriendRow(val account: IdSocialAccount, val name: String?, val image: ProfileImage, val relationship: IdRelationshipStatus, val mutualFriends: Int, val blockIncomingFriendRequests: Boolean) : Row {
    override val layoutResId = R.layout.fragment_public_profile_list_item_friend

    /**
     * Uses the scid's hash-tag code, falling back to the app account name; null when neither
     * exists.
     */
    val tag
        get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account

    override fun isTheSame(other: Row) = other is FriendRow && other.account == account

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow) {
            return false
        }
        // Compares the relationship by class only, so two RequestSent states with different dates
        // count as equal content.
        return name == other.name && relationship::class.java == other.relationship::class.java && mutualFriends == other.mutualFriends
    }
}
