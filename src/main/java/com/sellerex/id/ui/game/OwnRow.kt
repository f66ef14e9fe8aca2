/*
 * List row for the user's own ranking entry. Any two OwnRows count as the same item, and they
 * differ only by the displayed fields compared in areContentsTheSame.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class OwnRow(
    val account: IdSocialAccount,
    override val name: String?,
    val image: MyProfileImage,
    val gameNickname: String?,
    override val score: Int?,
    val scoreDigits: Int
) : RankingRow {
    override val layoutResId = R.layout.fragment_game_list_own
    /**
     * Prefers the code generated from scid and falls back to the app account name; it is null when
     * neither exists.
     */
    val tag: String?
        get() = account.scid?.let(HashTagCodeGenerator::toCode) ?: account.appAccount?.account

    override fun isTheSame(other: Row) = other is OwnRow

    override fun areContentsTheSame(other: Row) = when (other) {
        is OwnRow -> {
            other.name == name && other.image == image && other.gameNickname == gameNickname &&
                other.score == score && other.scoreDigits == scoreDigits
        }
        else -> false
    }
}
