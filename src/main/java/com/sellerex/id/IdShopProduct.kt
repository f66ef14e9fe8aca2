/*
 * Immutable value that pairs a product id with an integer quantity.
 */
package com.sellerex.id

data class IdShopProduct(val productId: String,
                              val quantity: Int) {
}
