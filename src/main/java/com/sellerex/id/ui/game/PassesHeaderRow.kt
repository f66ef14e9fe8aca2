/*
 * Single header row above the passes; it matches only itself, and its contents never count as
 * changed.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object PassesHeaderRow : Row {
    override val layoutResId: Int = R.layout.fragment_game_list_passes_header

    override fun isTheSame(other: Row) = other == PassesHeaderRow

    override fun areContentsTheSame(other: Row) = true
}
