/*
 * Diffs two row lists in which a null list counts as empty and a row's identity is its index
 * alone. Two backgrounds match only if the base check agrees and both positions get the same top
 * and bottom margin decisions.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.Row
import com.sellerex.id.util.RowDiffUtilCallback

internal class RowPositionDiffUtilCallback(
    oldRows: List<Row>?,
    newRows: List<Row>?
) : RowDiffUtilCallback(oldRows ?: emptyList(), newRows ?: emptyList()) {

    override fun isBackgroundTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return super.isBackgroundTheSame(oldItemPosition, newItemPosition) &&
            shouldAddTopMargin(oldRows, oldItemPosition) == shouldAddTopMargin(newRows, newItemPosition) &&
            shouldAddBottomMargin(oldRows, oldItemPosition) == shouldAddBottomMargin(newRows, newItemPosition)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldRows[oldItemPosition].isTheSame(newRows[newItemPosition]) &&
            super.areContentsTheSame(oldItemPosition, newItemPosition)
    }

    /**
     * Because identity is positional, the diff never reports a move, only changes, inserts and
     * removals.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItemPosition == newItemPosition
    }
}
