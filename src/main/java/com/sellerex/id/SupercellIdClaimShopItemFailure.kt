/*
 * Reports a failed shop-item claim to the delegate as a null claim token plus the normalized
 * error's ingameKey.
 */
package com.sellerex.id

import com.sellerex.id.util.NormalizedError

internal class SupercellIdClaimShopItemFailure(
    private val scidToken: String,
    private val productId: String
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // Dropped once the current account's token differs from the one captured when the claim
        // was requested.
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            val result = NormalizedError.from(error)
            SupercellId.delegate?.claimShopItemResult(productId, null, result.ingameKey)
        }
    }
}
