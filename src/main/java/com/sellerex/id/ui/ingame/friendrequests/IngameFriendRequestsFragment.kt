package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.SectionHeaderRow

private val pendingRequestsHeader = SectionHeaderRow("account_friends_pending_requests")

/**
 * One shared divider instance is reused at every insertion point.
 */
private val divider = DividerRow()

// puts a divider between consecutive rows of the same kind
private fun addDividers(requests: List<Row>): List<Row> =
    requests.mapIndexed { index, row ->
        if (index in 1 until requests.size && requests[index - 1]::class.java == row::class.java) {
            listOf(divider, row)
        } else {
            listOf(row)
        }
    }.flatten()

/**
 * Every row except the first gets a top margin, and every row except the last gets a bottom
 * margin.
 */
private fun List<Row>.shouldAddTopMargin(position: Int) = position != 0
private fun List<Row>.shouldAddBottomMargin(position: Int) = position != this.size - 1
