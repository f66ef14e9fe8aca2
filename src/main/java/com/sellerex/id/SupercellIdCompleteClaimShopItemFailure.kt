/*
 * Reports a failed claim completion to the delegate, keyed by claimToken, with the normalized
 * error's ingameKey.
 */
package com.sellerex.id

import com.sellerex.id.util.NormalizedError

internal class SupercellIdCompleteClaimShopItemFailure(
    private val scidToken: String,
    private val claimToken: String
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // A reply for a previous account is dropped.
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            val result = NormalizedError.from(error)
            SupercellId.delegate?.completeClaimShopItemResult(claimToken, result.ingameKey)
        }
    }
}
