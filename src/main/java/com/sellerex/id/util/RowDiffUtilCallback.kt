package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil
import kotlin.collections.emptyList

/**
 * A convenience [DiffUtil.Callback] implementation for the types that implement the [Row] interface.
 * The rounded top and bottom corners of the rows are also compared in the [areContentsTheSame] method.
 */
open class RowDiffUtilCallback(
        val oldRows: List<Row>,
        val newRows: List<Row>): DiffUtil.Callback() {

    companion object {
        /**
         * Null lists count as empty, so going from null to a list diffs as all insertions.
         */
        fun create(oldRows: List<Row>?, newRows: List<Row>?): RowDiffUtilCallback {
            return RowDiffUtilCallback(oldRows ?: emptyList(), newRows ?: emptyList())
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldRows[oldItemPosition].isTheSame(newRows[newItemPosition])

    override fun getOldListSize(): Int = oldRows.size

    override fun getNewListSize(): Int = newRows.size

    /**
     * A row also counts as changed when its rounded corners differ. The corner helpers take the
     * whole list, so adding or removing a neighbour can rebind an otherwise equal row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldRows[oldItemPosition].areContentsTheSame(newRows[newItemPosition]) &&
                    isBackgroundTheSame(oldItemPosition, newItemPosition)

    protected open fun isBackgroundTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            roundTopCorners(oldRows, oldItemPosition) == roundTopCorners(newRows, newItemPosition) &&
                    roundBottomCorners(oldRows, oldItemPosition) == roundBottomCorners(newRows, newItemPosition)
}
