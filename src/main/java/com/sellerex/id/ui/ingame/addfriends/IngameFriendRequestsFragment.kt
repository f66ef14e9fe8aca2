package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

/**
 * A divider goes only between rows, never first or last. Empty input gives an empty list.
 */
internal fun addDividers(friends: List<Row>): List<Row> {
    return friends.withIndex().flatMap { (index, row) ->
        if (index == 0) listOf(row) else listOf(divider, row)
    }
}
