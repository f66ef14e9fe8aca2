/*
 * Row holding a game's pass items. Any PassesRow is the same item, and its contents differ when
 * the pass lists are unequal.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.Row

data class PassesRow(val passes: List<IdShopItem>) : Row {
    override val layoutResId = R.layout.fragment_game_list_passes

    override fun isTheSame(other: Row) = other is PassesRow

    override fun areContentsTheSame(other: Row) = when (other) {
        is PassesRow -> other.passes == passes
        else -> false
    }
}
