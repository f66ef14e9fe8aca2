package com.sellerex.id.util

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * For example, [[a], [b, c]] with x gives [a, x, b, c]. An empty outer list gives an empty list.
 */
internal fun <T> List<List<T>>.join(separator: T): List<T> {
    return this.withIndex().fold(initial = mutableListOf()) { acc, (idx, next) ->
        acc.addAll(if (idx == 0) next else listOf(separator) + next)
        acc
    }
}

/**
 * Position must be within 0 until size, or indexing a neighbour throws.
 */
internal fun List<Row>.roundTopCorners(position: Int): Boolean {
    return position == 0 || this[position - 1] !is DividerRow
}

internal fun List<Row>.roundBottomCorners(position: Int): Boolean {
    return position == this.size - 1 || this[position + 1] !is DividerRow
}

@JvmName("roundTopCornersOf") internal fun roundTopCorners(rows: List<Row>, position: Int) = rows.roundTopCorners(position)
@JvmName("roundBottomCornersOf") internal fun roundBottomCorners(rows: List<Row>, position: Int) = rows.roundBottomCorners(position)

internal fun RecyclerView.estimatedScrollY(firstItemEstimatedHeight: Int): Int {
    // If there are no items, we can't estimate the first view, but because there are no views,
    // we can return 0 here if we scroll to top for sure.
    if ((adapter?.itemCount ?: 0) == 0) return 0

    // The holder for position 0 exists only while that item is laid out, so it may be null after
    // scrolling.
    val view = findViewHolderForLayoutPosition(0)?.itemView
    // If the item is currently visible, offset by paddingTop and top to see how scrolled down we are
    return if (view != null) max(0, -view.top + paddingTop)
    // If not, offset by paddingTop and a manually set estimate (does not need to be super accurate, but that would be cool.)
    else paddingTop + firstItemEstimatedHeight
}

internal fun RecyclerView.scrollCenterToPosition(position: Int) {
    afterLaidOut {
        val scroller = CenterSmoothScroller(context)
        scroller.targetPosition = position
        layoutManager?.startSmoothScroll(scroller)
    }
}
