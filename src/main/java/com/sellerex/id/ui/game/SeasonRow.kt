/*
 * Row for one season. Any SeasonRow is the same item, and its contents change only when the season
 * values are unequal.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdSeason
import com.sellerex.id.util.Row

data class SeasonRow(val season: IdSeason) : Row {
    override val layoutResId = R.layout.fragment_game_list_season

    override fun isTheSame(other: Row) = other is SeasonRow

    override fun areContentsTheSame(other: Row) = when (other) {
        is SeasonRow -> other.season == season
        else -> false
    }
}
