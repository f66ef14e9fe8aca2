/*
 * Keeps the shop's inventory state in a Storage reducer. Calls to inventoryApi return Deferred
 * results, and their callbacks dispatch Action objects that each build a new ShopData from the
 * current one. Reads serve in-memory items while they are younger than localCacheLifetimeInMillis;
 * otherwise they load through a PromiseCache that is cleared once each response arrives. Claim,
 * donate and donation-answer flows record in-progress markers around the request, then finalize
 * them or roll them back. Weakly held listeners hear about item status changes on the main thread
 * after a donation is accepted or rejected.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCache
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.subscribe
import com.sellerex.id.util.success
import java.util.WeakHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class ShopStorage : Storage<ShopData>() {

    /**
     * The loader dispatches ResetTo on success and SetError on failure. In both cases it clears
     * the cache afterwards, so a later load does not hand back the finished Deferred.
     */
    private val getItemsCache: PromiseCache<IdShopItems> by lazy { PromiseCache {
        // ClearError drops the state to null when it holds an error, so a stale failure is not
        // shown during the retry; loaded items are left as they are.
        action(Action.ClearError)
        // The timestamp is taken when the request starts, not when it answers, so the freshness
        // window counts from the start of the load. It is stamped even if the load then fails, but
        // a failure leaves no loaded items, so the next read fetches again anyway.
        lastUpdate = System.currentTimeMillis()
        val getShopItems = SupercellId.sharedServices.inventoryApi.getShopItems()
        getShopItems.subscribe(
            {
                action(Action.ResetTo(it))
                getItemsCache.clear()
            },
            {
                val e = NormalizedError.from(it)
                action(Action.SetError(e))
                getItemsCache.clear()
            })
        getShopItems
    } }

    private var lastUpdate: Long = 0L
    var localCacheLifetimeInMillis: Long = 1000L * 10

    /**
     * The check is true once more than localCacheLifetimeInMillis has passed since lastUpdate.
     * With a lifetime of 10000 and lastUpdate 1000, a read at 11000 gives 1000 > 1000, which is
     * false, while a read at 11001 is true. Since lastUpdate starts at 0, the first read always
     * refreshes.
     */
    private val shouldRefreshFromServer: Boolean
        get() {
            val now = System.currentTimeMillis()
            return now - localCacheLifetimeInMillis > lastUpdate
        }

    /**
     * This replaces the items but does not touch lastUpdate, so it does not extend the freshness
     * window.
     */
    fun setShopItems(items: IdShopItems) {
        action(Action.ResetTo(items))
    }

    /**
     * In-memory data is used only when it is fresh and the state holds loaded items (Left). A null
     * state or a stored error forces a load through the shared cache.
     */
    fun getShopItems(): Deferred<IdShopItems> {
        val inMemory = state?.shopItems?.left
        return if (!shouldRefreshFromServer && inMemory != null) {
            CompletableDeferred(inMemory)
        } else {
            getItemsCache.get("")
        }
    }

    /**
     * State changes only after the server succeeds: the returned item moves from inventory into
     * claimsInProgress. A failure leaves the state untouched.
     */
    fun claim(productId: String): Deferred<IdShopItem> {
        val deferred = SupercellId.sharedServices.inventoryApi.claimShopItem(productId)
        deferred.success {
            action(Action.ClaimInProgress(it))
        }
        return deferred
    }

    /**
     * On success, every claim in progress carrying this claimToken is removed.
     */
    fun completeClaim(claimToken: String): Deferred<Boolean> {
        val deferred = SupercellId.sharedServices.inventoryApi.completeClaim(claimToken)
        deferred.success {
            action(Action.ClaimCompleted(claimToken))
        }
        return deferred
    }

    /**
     * The DonateInProgress marker is added before the request. The failure callback does nothing,
     * and the third callback dispatches DonateDone, which removes the same marker.
     */
    fun donate(game: String, type: IdShopItem.Type, scid: String): Deferred<IdShopItem> {
        action(Action.Donate(game, type, scid))
        val deferred = SupercellId.sharedServices.inventoryApi.donateShopItem(game, type, scid)
        deferred.subscribe({
            action(Action.Donated(it))
        }, {

        }, {
            action(Action.DonateDone(game, type, scid))
        })
        return deferred
    }

    /**
     * The item is removed from donationsReceived before the request, so it disappears at once. On
     * failure the original item is put back. On success the item the server returns goes into
     * inventory, and listeners hear its returned status.
     */
    fun acceptDonation(shopItem: IdShopItem): Deferred<IdShopItem> {
        action(Action.DonationReceivedInProgress(shopItem))
        val deferred = SupercellId.sharedServices.inventoryApi.acceptDonation(shopItem)
        deferred.subscribe({
            action(Action.AcceptDonation(it))
            updateShopItem(it.id, it.status)
        }, {
            action(Action.RollbackDonationReceivedInProgress(shopItem))
        })
        return deferred
    }

    /**
     * This uses the same optimistic removal and rollback as acceptDonation. On success the item is
     * not added anywhere, and listeners are told it is Available.
     */
    fun rejectDonation(shopItem: IdShopItem): Deferred<Boolean> {
        action(Action.DonationReceivedInProgress(shopItem))
        val deferred = SupercellId.sharedServices.inventoryApi.rejectDonation(shopItem)
        deferred.subscribe({
            action(Action.RejectDonation(shopItem))
            updateShopItem(shopItem.id, IdShopItemStatus.Available)
        }, {
            action(Action.RollbackDonationReceivedInProgress(shopItem))
        })
        return deferred
    }

    /**
     * Applies a donation acceptance reported from elsewhere; no server call is made.
     */
    fun donationAccepted(id: String) {
        action(Action.DonationAccepted(id))
    }

    fun donationRejected(id: String) {
        action(Action.DonationRejected(id))
    }

    fun donationReceived(shopItem: IdShopItem) {
        action(Action.DonationReceived(shopItem))
    }

    /**
     * Applies purchases reported from elsewhere, merging them into inventory by id.
     */
    fun purchasesReceived(shopItems: List<IdShopItem>) {
        action(Action.PurchasesReceived(shopItems))
    }

    interface ShopItemChangedListener {
        fun shopItemChanged(id: String, status: IdShopItemStatus)
    }

    /**
     * The WeakHashMap serves as a weak set: the Int value is unused, and an entry goes away once
     * its listener is garbage collected. This class offers no explicit removal.
     */
    private val shopItemChangedListeners
            = WeakHashMap<ShopItemChangedListener, Int>()

    fun addShopItemChangedListener(listener: ShopItemChangedListener) {
        synchronized(shopItemChangedListeners) {
            shopItemChangedListeners[listener] = 0
        }
    }

    /**
     * The key set is copied under the lock and the listeners are called outside it. This way a
     * listener can register another listener without blocking or changing the map mid-iteration.
     */
    private fun updateShopItem(id: String, status: IdShopItemStatus) {
        runInMainThread {
            synchronized(shopItemChangedListeners) {
                shopItemChangedListeners.keys.toList()
            }.forEach {
                it.shopItemChanged(id, status)
            }
        }
    }

    /**
     * Every reducer returns the next ShopData. All but ResetTo and SetError return null when the
     * current state is null, through ?.run. Most reducers change only loaded items via mapLeft, so
     * a stored error passes through them unchanged.
     */
    sealed class Action : Actionable<ShopData> {
        /**
         * Keeps the existing donateInProgress set; if there is no state yet, it starts with an
         * empty one.
         */
        data class ResetTo(val items: IdShopItems) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = Either.Left(items))
                } ?: ShopData(
                    shopItems = Either.Left(items),
                    donateInProgress = setOf()
                )
            }

        }

        /**
         * Builds a fresh state, so any donateInProgress markers are discarded along with the
         * items.
         */
        data class SetError(val exception: NormalizedError) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return ShopData(
                    shopItems = Either.Right(exception),
                    donateInProgress = setOf()
                )
            }
        }

        object ClearError : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    if (shopItems is Either.Right) null
                    else this
                }
            }
        }

        /**
         * Removes the item from inventory and replaces any claim with the same id, appending the
         * new one at the end.
         */
        data class ClaimInProgress(val shopItem: IdShopItem) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems.mapLeft {
                        it.copy(
                            inventory = (it.inventory.filter { old ->
                                old.id != shopItem.id
                            }),
                            claimsInProgress = it.claimsInProgress.filter { old ->
                                old.id != shopItem.id
                            } + shopItem
                        )
                    })
                }
            }
        }

        /**
         * Matches on claimToken, not on item id.
         */
        data class ClaimCompleted(val claimToken: String) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems.mapLeft {
                        it.copy(
                            claimsInProgress = it.claimsInProgress.filter { it.claimToken != claimToken }
                        )
                    })
                }
            }

        }

        /**
         * Because donateInProgress is a set, two identical pending donations share a single
         * marker, and the first DonateDone removes it for both.
         */
        data class Donate(val game: String, val type: IdShopItem.Type, val scid: String) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(donateInProgress = donateInProgress + DonateInProgress(game, type, scid))
                }
            }

        }

        /**
         * Moves the returned item out of inventory into donationsSent, replacing any earlier entry
         * with the same id.
         */
        data class Donated(val item: IdShopItem) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems.mapLeft {
                        it.copy(
                            inventory = it.inventory.filter { old -> old.id != item.id },
                            donationsSent = it.donationsSent.filter { old -> old.id != item.id } + item
                        )
                    })
                }
            }
        }

        data class DonateDone(val game: String, val type: IdShopItem.Type, val scid: String) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(donateInProgress = donateInProgress - DonateInProgress(game, type, scid))
                }
            }

        }

        /**
         * The donation is only dropped from donationsSent; nothing returns to inventory.
         */
        data class DonationAccepted(val id: String) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems.mapLeft {
                        it.copy(
                            donationsSent = it.donationsSent.filter { it.id != id }
                        )
                    })
                }
            }

        }


        /**
         * If the sent donation is found, a copy marked Available is appended to inventory (without
         * removing existing entries that share its id) and the donation is dropped from
         * donationsSent. If it is not found, the items stay unchanged.
         */
        data class DonationRejected(val id: String) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    val mapLeft = shopItems.mapLeft {
                        it.donationsSent.find { it.id == id }?.let { v ->
                            var addToInventory = it
                            addToInventory = addToInventory.copy(
                                inventory = addToInventory.inventory + v.copy(status = IdShopItemStatus.Available)
                            )
                            addToInventory.copy(
                                donationsSent = addToInventory.donationsSent.filter { it.id != id }
                            )
                        } ?: it
                    }
                    copy(shopItems = mapLeft)
                }
            }
        }

        /**
         * Replaces any received donation with the same id, appending the new one at the end.
         */
        data class DonationReceived(val shopItem: IdShopItem) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems
                        .mapLeft {
                            it.copy(
                                donationsReceived = it.donationsReceived.filter {
                                    it.id != shopItem.id
                                } + shopItem
                            )
                        }
                    )
                }
            }
        }


        /**
         * Hides the donation while its accept or reject request is pending.
         */
        data class DonationReceivedInProgress(val shopItem: IdShopItem) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems
                        .mapLeft {
                            it.copy(donationsReceived = it.donationsReceived.filter {
                                it.id != shopItem.id
                            })
                        }
                    )
                }
            }
        }

        /**
         * Restores the donation hidden by DonationReceivedInProgress, using the copy passed to the
         * original call.
         */
        data class RollbackDonationReceivedInProgress(val shopItem: IdShopItem) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems
                        .mapLeft {
                            it.copy(
                                donationsReceived = it.donationsReceived.filter {
                                    it.id != shopItem.id
                                } + shopItem
                            )
                        }
                    )
                }
            }
        }

        /**
         * Puts the server's version of the item into inventory and makes sure it is no longer in
         * donationsReceived.
         */
        data class AcceptDonation(val shopItem: IdShopItem) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems.mapLeft {
                        it.copy(
                            inventory = it.inventory.filter { old -> old.id != shopItem.id } + shopItem,
                            donationsReceived = it.donationsReceived.filter { it.id != shopItem.id }
                        )
                    })
                }
            }

        }

        /**
         * The rejected item is only removed from donationsReceived; nothing is added to inventory.
         */
        data class RejectDonation(val shopItem: IdShopItem) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    copy(shopItems = shopItems
                        .mapLeft {
                            it.copy(donationsReceived = it.donationsReceived.filter {
                                it.id != shopItem.id
                            })
                        }
                    )
                }
            }
        }

        /**
         * Purchased ids replace matching inventory entries. For example, inventory [a, b] with
         * purchases [b2, c], where b2 has b's id, becomes [a, b2, c].
         */
        data class PurchasesReceived(val items: List<IdShopItem>) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.run {
                    val itemIds = items.map { it.id }.toSet()
                    copy(shopItems = shopItems
                        .mapLeft {
                            it.copy(inventory = it.inventory.filter {
                                it.id !in itemIds
                            } + items)
                        }
                    )
                }
            }
        }
    }
}

// Transforms the loaded items and passes an error through unchanged.
private inline fun Either<IdShopItems, NormalizedError>.mapLeft(
    transform: (IdShopItems) -> IdShopItems
): Either<IdShopItems, NormalizedError> = when (this) {
    is Either.Left -> Either.Left(transform(value))
    is Either.Right -> Either.Right(value)
}
