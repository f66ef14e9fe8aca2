/*
 * Fixed list header that matches only itself; its contents always count as unchanged because it
 * holds no data.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object HeaderRow : Row {
    override val layoutResId = R.layout.fragment_game_list_header

    override fun isTheSame(other: Row) = other is HeaderRow

    override fun areContentsTheSame(other: Row) = true
}
