package com.sellerex.id.ui.ingamechat

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow(0, 1, null)

// Puts a divider between two neighbouring rows of the same class.
private fun addDividers(messages: List<Row>): List<Row> {
    val rows: MutableList<Row> = ArrayList()
    messages.forEachIndexed { index, row ->
        if (index > 0 && messages[index - 1].javaClass == row.javaClass) {
            rows.add(divider)
        }
        rows.add(row)
    }
    return rows
}

private fun List<Row>.shouldAddBottomMargin(position: Int): Boolean {
    return position != this.size - 1
}

private fun List<Row>.shouldAddTopMargin(position: Int): Boolean {
    return position != 0
}
