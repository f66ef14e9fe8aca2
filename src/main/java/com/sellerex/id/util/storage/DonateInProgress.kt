/*
 * Immutable record pairing a game, a shop item type and an scid.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.model.IdShopItem

data class DonateInProgress(
        val game: String,
        val type: IdShopItem.Type,
        val scid: String
)
