package com.sellerex.id.ui.publicprofile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

private fun List<Row>.addDividers(): List<Row> {
    val list = ArrayList<Row>()
    forEachIndexed { index, row ->
        list += if (index == 0) listOf(row) else listOf(divider, row)
    }
    return list
}

/**
 * Localized name used for sorting; a missing string yields an empty name.
 */
internal val IdConnectedSystem.comparableName: String
    get() = SupercellId.sharedServices.localAssets.instantString("game_name_" + this.game) ?: ""

/**
 * English name for analytics, falling back to the raw game value.
 */
internal val IdConnectedSystem.analyticsName: String
    get() = SupercellId.sharedServices.localAssets.instantDefaultEnglishString("game_name_" + this.game) ?: this.game
