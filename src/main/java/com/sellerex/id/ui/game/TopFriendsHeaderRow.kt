/*
 * Fixed header row above the top friends; both the identity and the contents checks are true only
 * for this same object.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object TopFriendsHeaderRow : Row {
    override val layoutResId: Int = R.layout.fragment_game_list_top_friends_header

    override fun isTheSame(other: Row) = this === other

    override fun areContentsTheSame(other: Row) = this === other
}
