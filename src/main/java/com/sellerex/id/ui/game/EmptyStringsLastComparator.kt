/*
 * Compares ranking rows by name alone, passing both names to emptyStringsLast.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.util.emptyStringsLast

internal object EmptyStringsLastComparator : Comparator<RankingRow> {
    override fun compare(a: RankingRow, b: RankingRow) = emptyStringsLast(a.name, b.name)
}
