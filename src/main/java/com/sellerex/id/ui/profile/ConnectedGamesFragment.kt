package com.sellerex.id.ui.profile

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

/**
 * One divider instance is reused for every gap between rows.
 */
private val divider = DividerRow()

// Places a divider between consecutive rows.
private fun addDividers(rows: List<Row>) = rows
        .withIndex()
        .flatMap { (index, row) -> if (index == 0) listOf(row) else listOf(divider, row) }
