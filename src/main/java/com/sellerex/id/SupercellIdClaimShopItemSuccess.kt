/*
 * Passes the returned claimToken to the delegate with a null error key when a shop-item claim
 * succeeds.
 */
package com.sellerex.id

import com.sellerex.id.model.IdShopItem

internal class SupercellIdClaimShopItemSuccess(
    private val scidToken: String,
    private val productId: String
) : (IdShopItem) -> Unit {
    override fun invoke(result: IdShopItem) {
        // Replies for an earlier account's token are ignored.
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.claimShopItemResult(productId, result.claimToken, null)
        }
    }
}
