/*
 * Single header row for the donate list; as an object it matches only itself in both checks.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.R
import com.sellerex.id.util.Row

object HeaderRow: Row {
    override val layoutResId: Int = R.layout.fragment_donate_list_header

    override fun isTheSame(other: Row): Boolean {
        return other == this
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return other == this
    }

}
