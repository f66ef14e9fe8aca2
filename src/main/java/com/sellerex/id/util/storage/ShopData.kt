package com.sellerex.id.util.storage

import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

/**
 * Shop data DTO
 */
data class ShopData(
    val shopItems: Either<IdShopItems, NormalizedError>,
    val donateInProgress: Set<DonateInProgress>
)
