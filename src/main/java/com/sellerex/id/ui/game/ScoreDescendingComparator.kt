/*
 * Sorts ranking rows by score, highest first, by swapping the compareValues arguments.
 */
package com.sellerex.id.ui.game

import kotlin.comparisons.compareValues

class ScoreDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((b as RankingRow).score, (a as RankingRow).score)
}
