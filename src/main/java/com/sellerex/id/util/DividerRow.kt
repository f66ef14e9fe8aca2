/*
 * Divider list row: any two rows with the same layout count as the same item, and their contents
 * are always reported equal.
 */
package com.sellerex.id.util

import com.sellerex.id.R

data class DividerRow(override val layoutResId: Int = R.layout.list_item_divider) : Row {

    override fun isTheSame(other: Row) = other.layoutResId == layoutResId

    override fun areContentsTheSame(other: Row) = true

}
