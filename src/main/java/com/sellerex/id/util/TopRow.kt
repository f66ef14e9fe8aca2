/*
 * A single-instance Row for the top list item that matches only itself.
 */
package com.sellerex.id.util

import com.sellerex.id.R

object TopRow : Row {
    override val layoutResId: Int = R.layout.list_item_top

    override fun isTheSame(other: Row) = this == other

    override fun areContentsTheSame(other: Row) = this == other
}
