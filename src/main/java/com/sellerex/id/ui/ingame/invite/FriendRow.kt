/*
 * Wraps one friend as a row in the invite list, together with an optional in-game nickname, an
 * optional score and the score digit count that all rows share.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
        val friend: IdFriendInfo,
        val gameNickname: String?,
        val score: Int?,
        val scoreDigits: Int): Row {

    val name = friend.name
    val image = friend.image

    val account
        get() = friend.account

    val tag
        get() = account.scid?.let {
            HashTagCodeGenerator.toCode(it)
        } ?: account.appAccount?.account

    override val layoutResId: Int
        get() = R.layout.fragment_ingame_invite_to_play_list_item

    /**
     * Identity is the account alone, so a row whose name or score changed still counts as the same
     * item. areContentsTheSame then compares the shown fields, leaving out the account.
     */
    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.account == account
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return other is FriendRow &&
                other.name == name &&
                other.image == image &&
                other.gameNickname == gameNickname &&
                other.score == score &&
                other.scoreDigits == scoreDigits
    }
}
