/*
 * Orders values that are Pairs by their second component converted to Int, so [a to 3, b to 1]
 * sorts b first.
 */
package com.sellerex.id.ui.game

import kotlin.comparisons.compareValues

class PairSecondComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val p1 = o1 as Pair<*, *>
        val p2 = o2 as Pair<*, *>

        return compareValues((p1.second as Number).toInt(), (p2.second as Number).toInt())
    }
}
