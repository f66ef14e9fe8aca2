/*
 * Wraps the inventory endpoints of a remote API as Deferred results. Each call posts a method name
 * and a parameter map through the inherited post, then chains then steps: the response goes
 * through handleResponseData or handleResponse, the needed JSON field is taken out and parsed into
 * IdShopItem or IdShopItems. The version segment is appended to the base URL both at construction
 * and in update, so callers pass the bare server URL.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred

open class InventoryApiClient(url: String, scidToken: String?) : BaseApiClient(url + "/" + API_VERSION, scidToken) {
    companion object {
        const val API_VERSION = "v2"
    }

    /**
     * Pass the unversioned URL: the segment is appended here just as in the constructor, so an
     * already versioned URL would carry it twice.
     */
    fun update(url: String, scidToken: String?) {
        updateInternal(url + "/" + API_VERSION, scidToken)
    }

    fun getShopItems(): Deferred<IdShopItems> {
        return post("items.list")
            .then(::handleResponseData)
            .then { it.getJSONArray("items") }
            .then { IdShopItems.parse(it) }
    }

    fun claimShopItem(productId: String): Deferred<IdShopItem> {
        return post("items.claim", mapOf("productId" to productId))
            .then(::handleResponseData)
            .then { it.getJSONObject("item") }
            .then { IdShopItem(it) }
    }

    /**
     * Yields true whenever the chain completes; no path here produces false.
     */
    fun completeClaim(claimToken: String): Deferred<Boolean> {
        return post("items.claimComplete", mapOf("claimToken" to claimToken))
            .then(::handleResponse)
            .then { true }
    }

    fun donateShopItem(game: String, type: IdShopItem.Type, scid: String): Deferred<IdShopItem> {
        return post(
            "items.donate",
            mapOf(
                "application" to game,
                "itemType" to type.value,
                "scid" to scid,
            ),
        )
            .then(::handleResponseData)
            .then { it.getJSONObject("item") }
            .then { IdShopItem(it) }
    }

    fun acceptDonation(shopItem: IdShopItem): Deferred<IdShopItem> {
        return post("items.accept", mapOf("itemId" to shopItem.id))
            .then(::handleResponseData)
            .then { it.getJSONObject("item") }
            .then { IdShopItem(it) }
    }

    fun rejectDonation(shopItem: IdShopItem): Deferred<Boolean> {
        return post("items.reject", mapOf("itemId" to shopItem.id))
            .then(::handleResponse)
            .then { true }
    }
}
