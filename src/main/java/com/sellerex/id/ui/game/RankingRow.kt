package com.sellerex.id.ui.game

import com.sellerex.id.util.Row
import kotlin.math.absoluteValue

/**
 * A row of the friends ranking, own or a friend's: ordered by name and by absolute score.
 */
interface RankingRow : Row {
    val name: String?
    val score: Int?

    fun getAbsScore(): Int? = score?.absoluteValue
}
