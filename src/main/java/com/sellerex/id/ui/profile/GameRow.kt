/*
 * Row for an existing game; identity is equality of the game, and contents compare only the
 * connected state, so other changes to the game are not reported.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdGame
import com.sellerex.id.util.Row

data class GameRow(val game: IdGame) : Row {

    override val layoutResId: Int
        get() = R.layout.fragment_profile_list_item_game

    override fun isTheSame(other: Row): Boolean {
        return other is GameRow && other.game == game
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return other is GameRow && other.game.isConnected == game.isConnected
    }
}
