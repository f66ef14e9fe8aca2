/*
 * Narrows shop data to one game's season passes and lays out list rows with dividers. ShopData
 * filtering delegates to IdShopItems, which filters each of its four lists. The corner helpers
 * test for the same divider that addDividers inserts.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.storage.DonateInProgress
import com.sellerex.id.util.storage.ShopData

private val divider = DividerRow()

/**
 * A Left item set is filtered, while a Right value is carried over unchanged. Pending donations
 * keep only season passes for this game.
 */
fun ShopData.filterPasses(game: String): ShopData {
    val items = when (val currentItems = shopItems) {
        is Either.Left -> Either.Left(currentItems.value.filterPasses(game))
        is Either.Right -> Either.Right(currentItems.value)
    }
    val pendingDonations = donateInProgress.filterTo(mutableSetOf<DonateInProgress>()) {
        it.game == game && it.type == IdShopItem.Type.SEASON_PASS
    }
    return copy(items, pendingDonations)
}

fun IdShopItems.filterPasses(game: String): IdShopItems {
    return IdShopItems(
        inventory.filterPasses(game),
        donationsSent.filterPasses(game),
        donationsReceived.filterPasses(game),
        claimsInProgress.filterPasses(game)
    )
}

fun List<IdShopItem>.filterPasses(game: String): List<IdShopItem> {
    return filter {
        game in it.applications && it.type == IdShopItem.Type.SEASON_PASS
    }
}

/**
 * Puts the divider between neighbours unless either of them is an ErrorRow, so [A, B, Err, C]
 * becomes [A, divider, B, Err, C].
 */
internal fun addDividers(items: List<Row>): List<Row> = items.fold(mutableListOf<Row>()) { result, row ->
    if (result.isNotEmpty() && row !is ErrorRow && result.last() !is ErrorRow) {
        result.add(divider)
    }
    result.add(row)
    result
}

/**
 * A row rounds its top at the list start or when no divider sits directly above it, so in [A,
 * divider, B] position 2 gives false.
 */
fun List<Row>.roundTopCorners(position: Int) = position == 0 || get(position - 1) != divider

fun List<Row>.roundBottomCorners(position: Int) = position == size - 1 || get(position + 1) != divider

@JvmName("roundTopCornersOf") fun roundTopCorners(rows: List<Row>, position: Int) = rows.roundTopCorners(position)
@JvmName("roundBottomCornersOf") fun roundBottomCorners(rows: List<Row>, position: Int) = rows.roundBottomCorners(position)
