/*
 * Splits a flat list of shop items into four lists by their status, and keeps a combined view of
 * all of them.
 */
package com.sellerex.id.model

import org.json.JSONArray

data class IdShopItems(
    val inventory: List<IdShopItem>,
    val donationsSent: List<IdShopItem>,
    val donationsReceived: List<IdShopItem>,
    val claimsInProgress: List<IdShopItem>,
) {
    /**
     * Computed once at construction, in the order inventory, sent, received, claims, rather than
     * in the input order.
     */
    val all: List<IdShopItem> = inventory + donationsSent + donationsReceived + claimsInProgress

    /**
     * Available and DonationAccepted both count as inventory. Every status case matches exactly
     * one filter, so each item lands in exactly one list.
     */
    constructor(items: List<IdShopItem>) : this(
        inventory = items.filter { item -> item.status == IdShopItemStatus.Available || item.status == IdShopItemStatus.DonationAccepted },
        donationsSent = items.filter { item -> item.status is IdShopItemStatus.DonationSent },
        donationsReceived = items.filter { item -> item.status is IdShopItemStatus.DonationReceived },
        claimsInProgress = items.filter { item -> item.status is IdShopItemStatus.ClaimInProgress },
    )

    companion object {
        fun parse(data: JSONArray) = IdShopItems(items = IdShopItem.parse(data))
    }
}
