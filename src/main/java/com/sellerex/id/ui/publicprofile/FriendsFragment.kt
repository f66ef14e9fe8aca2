package com.sellerex.id.ui.publicprofile

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

/**
 * Dividers only between rows; empty input gives an empty list.
 */
private fun List<FriendRow>.addDividers(): List<Row> {
    val list = ArrayList<Row>()
    forEachIndexed { index, friendRow ->
        list += if (index == 0) listOf(friendRow) else listOf(divider, friendRow)
    }
    return list
}
