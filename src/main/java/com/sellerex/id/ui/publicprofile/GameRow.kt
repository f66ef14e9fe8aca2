/*
 * Row for one connected game: the game key identifies the row, and any change in the connected
 * system's data counts as changed content.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.util.Row

internal data class GameRow(val connected: IdConnectedSystem) : Row {
    override val layoutResId = R.layout.fragment_public_profile_games_item

    override fun isTheSame(other: Row) = other is GameRow && other.connected.game == connected.game

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is GameRow) {
            return false
        }
        return other.connected == connected
    }
}
