/*
 * Computes, when invoked, a DiffUtil result between the captured old and new rows and returns it
 * together with both lists.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil

internal class FragmentRowAdapterUpdateTask(
    private val oldRows: List<Row>,
    private val newRows: List<Row>?
) : () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        return RowDiffUtilResult(
            oldRows,
            newRows,
            DiffUtil.calculateDiff(RowDiffUtilCallback.create(oldRows, newRows))
        )
    }
}
