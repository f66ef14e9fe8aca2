package com.sellerex.id.ui.game.donate

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.storage.DonateInProgress
import com.sellerex.id.util.storage.ShopData

private val divider = DividerRow()

/**
 * Season passes for this game that can still be donated: donatable inventory minus pending
 * donations. Zero when shopItems has no left value.
 */
fun ShopData.passesToDonate(game: String) =
    shopItems.left?.inventory?.let { inventory ->
        inventory.count {
            it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS && it.canDonate
        } - donateInProgress.count {
            it.game == game && it.type == IdShopItem.Type.SEASON_PASS
        }
    } ?: 0
fun ShopData.canDonate(game: String) = passesToDonate(game) > 0
fun ShopData.donationSentOrInProgress(game: String, scid: String) =
    shopItems.left?.donationsSent?.firstOrNull {
        it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS && it.donatedTo == scid
    } != null ||
    donateInProgress.any {
        it.game == game && it.type == IdShopItem.Type.SEASON_PASS && it.scid == scid
    }

internal fun addDividers(items: List<Row>) : List<Row> {
    val result = mutableListOf<Row>()
    for((index, it) in items.withIndex()) {
        // No divider next to an error row
        if(index != 0 && it !is ErrorRow && result.lastOrNull() !is ErrorRow) {
            result.add(divider)
        }
        result.add(it)
    }

    return result
}

/**
 * Top corners are rounded at the list start or when the row above is not the divider that
 * addDividers inserts.
 */
fun List<Row>.roundTopCorners(position: Int) = position == 0 || this[position-1] != divider
/**
 * Bottom corners follow the same rule, looking at the row below.
 */
fun List<Row>.roundBottomCorners(position: Int) = position == size-1 || this[position+1] != divider
