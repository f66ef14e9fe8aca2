/*
 * Row for a game flagged as new; identity is equality of the game, and any two NewGameRow
 * instances report the same contents.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdGame
import com.sellerex.id.util.Row

data class NewGameRow(val game: IdGame) : Row {

    override val layoutResId: Int
        get() = R.layout.fragment_profile_list_item_new_game

    override fun isTheSame(other: Row): Boolean {
        return other is NewGameRow && other.game == game
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return other is NewGameRow
    }
}
