/*
 * Immutable value that pairs an id and a product id with a claim token.
 */
package com.sellerex.id

data class IdShopClaimInProgress(
        val id: String,
        val productId: String,
        val claimToken: String) {
}
