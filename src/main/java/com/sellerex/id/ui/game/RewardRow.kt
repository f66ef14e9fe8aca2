/*
 * Single reward row that matches any RewardRow; its contents are always treated as unchanged.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object RewardRow : Row {
    override val layoutResId = R.layout.fragment_game_list_reward

    override fun isTheSame(other: Row) = other is RewardRow

    override fun areContentsTheSame(other: Row) = true
}
