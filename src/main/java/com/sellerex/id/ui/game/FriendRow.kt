/*
 * Describes one friend entry in a ranking list, pairing a social account with its display name,
 * image, relationship, game nickname and score. Rows are first matched by account, then compared
 * field by field to decide whether the shown contents changed.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
    val account: IdSocialAccount,
    override val name: String?,
    val image: ProfileImage,
    val relationship: IdRelationshipStatus,
    val gameNickname: String?,
    override val score: Int?,
    val scoreDigits: Int
) : RankingRow {
    // Hash tag code of the scid, falling back to the app account name
    val tag: String?
        get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account

    override val layoutResId: Int = R.layout.fragment_game_list_friend

    override fun isTheSame(other: Row): Boolean {
        // Identity rests only on account, so a changed score or name still counts as the same row
        // with new contents.
        return other is FriendRow && other.account == this.account
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow) {
            return false
        }
        // Account is left out here because isTheSame has already matched it.
        return other.name == this.name &&
            other.image == this.image &&
            other.relationship == this.relationship &&
            other.gameNickname == this.gameNickname &&
            other.score == this.score &&
            other.scoreDigits == this.scoreDigits
    }
}
