/*
 * Receives notifications from socket messages or tokens, drops expired and duplicate ones, and
 * applies their data side effects to the friends and shop services. Visible ones are shown at once
 * when allowed, or parked in pendingNotifications until setNotificationsAllowed(true) shows them
 * one at a time in notBefore order. Showing a notification waits until its notBefore time,
 * validates it, loads its assets, checks the game account again, and then shows it in a single
 * NotificationDialog held weakly. Mute state is an unmute date persisted in SharedPreferences. A
 * separate one-shot timer forwards unclaimed shop items to the game.
 */
package com.sellerex.id.util

import android.content.SharedPreferences
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import android.app.Activity
import android.content.Context
import com.sellerex.id.IdShopProduct
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ReceivedDonationId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.notification.NotificationDialog
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.storage.ShopStorage
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

/**
 * Stores the date as epoch milliseconds; a null date removes the key, so getDate later returns
 * null rather than a stale value.
 */
fun SharedPreferences.Editor.putDate(key: String, date: Date?) = date?.let { putLong(key, it.time) } ?: remove(key)

/**
 * The contains check is needed because getLong's default of 0 would otherwise read back as the
 * epoch date.
 */
fun SharedPreferences.getDate(key: String): Date? = if (contains(key)) Date(getLong(key, 0)) else null

/**
 * For a Promotion, fetches its JSON, applies it with withData, and downloads every font,
 * nine-patch and image it references; if withData returns null, the result is null. For
 * PurchasesReceived, fetches up to three product images. Any other type completes at once with
 * itself. The unchecked cast returns the Promotion built from the JSON as the caller's type T.
 */
@Suppress("UNCHECKED_CAST")
fun <T : IdNotification.VisibleNotification> T.loadAssets(): Deferred<T?> = when  {
    (this is IdNotification.VisibleNotification.Promotion) ->
        thenAsync(NetworkUtil.getJson(dataJsonUrl)) { json ->
            withData(json)?.let { p ->
                // Get all remote assets we need for Promotion.
                val fonts = setOfNotNull(p.messageStyle?.fontUrl,
                        p.openButtonStyle?.fontUrl,
                        p.dismissButtonStyle?.fontUrl).map {
                    // setOfNotNull removes duplicate URLs, so an asset shared by several styles is
                    // fetched once; the null block given to mapFail applies to failed downloads.
                    mapFail(NetworkUtil.getTypeface(it)) { null }
                }
                val ninePatches = setOfNotNull(p.backgroundUrl,
                        p.openButtonBackgroundUrl,
                        p.dismissButtonBackgroundUrl).map {
                    mapFail(NetworkUtil.getNinePatchBitmap(it)) { null }
                }
                val images = setOfNotNull(p.iconUrl, p.backgroundIconUrl).map {
                    mapFail(NetworkUtil.getBitmap(it)) { null }
                }
                // The promotion is emitted only once the all(...) call over every asset download
                // completes.
                then(all(fonts + ninePatches + images)) { p as T }
            } ?: CompletableDeferred(null)
        }

    (this is IdNotification.VisibleNotification.PurchasesReceived) -> {
        SupercellId.preload()
        listOfNotNull(
                product?.imageURL?.let { NetworkUtil.getBitmap(it) }?.let { mapFail(it) { null }},
                product?.backgroundImageURL?.let { NetworkUtil.getBitmap(it) }?.let { mapFail(it) { null }},
                product?.logoImageURL?.let { NetworkUtil.getBitmap(it) }?.let { mapFail(it) { null }})
        .let {
            // The value passed on is always this notification, whatever the image downloads
            // return; nullAfter receives a 2000 argument.
            then(nullAfter(all(it), 2000)) { this@loadAssets }
        }
    }

    else -> {
        SupercellId.preload()
        CompletableDeferred(this)
    }
}

/**
 * Also listens for friend and shop item changes so that an open dialog can refresh the affected
 * entries.
 */
class NotificationQueue(val context: Context)
    : FriendsStorage.PublicProfileChangedListener, ShopStorage.ShopItemChangedListener {

    companion object {
        const val SHARED_PREFERENCES_NAME = "NotificationQueue"
        const val UNMUTE_DATE_KEY = "unmuteData"
    }

    /**
     * A null date, or one already in the past, means not muted.
     */
    private var unmuteDate: Date? = null
    /**
     * Held weakly and cleared on dismiss, so the queue never keeps a closed dialog or its activity
     * alive.
     */
    private var dialog: WeakReference<NotificationDialog>? = null
    private var autoClaimTimer: Timer? = null
    /**
     * The three sets below remember what was already shown, so repeats are acknowledged as
     * duplicates until reset clears them.
     */
    private val alreadyHandledDonationReceived = mutableSetOf<ReceivedDonationId>()
    private val alreadyHandledFriendRequestsPending = mutableSetOf<String>()
    private val alreadyHandledPurchasesReceived = mutableSetOf<String>()
    /**
     * Read once on first use, in milliseconds; 10000 is used when remote configuration has no
     * value.
     */
    private val autoClaimDelay: Long by lazy {
        SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.SHOP_ITEMS_AUTO_CLAIM_DELAY) ?: 10000L
    }

    var notificationsAllowed = false
        private set
    /**
     * The head is peeked while it is being shown and removed only when showing ends.
     */
    private val pendingNotifications = LinkedList<IdNotification.VisibleNotification>()

    init {
        // Loading goes through setUnmuteDate, so a stored date that has already passed is dropped
        // and saved back as removed.
        loadSettings()
    }

    private fun setUnmuteDate(date: Date?) {
        unmuteDate = date
        saveSettings()
    }

    /**
     * True only while the unmute date lies in the future.
     */
    private val muteEnabled: Boolean
        get() = unmuteDate?.after(Date()) ?: false

    /**
     * A DonationReceived is dropped if its receivedDonationId was seen before. A
     * FriendRequestsPending is dropped only when every sender scid was seen; an empty sender list
     * counts as all seen. PurchasesReceived is cut down to unseen items, for example items a,b
     * followed by a,c leaves only c. Each dropped notification is acknowledged as "duplicate".
     */
    private fun filterDuplicates(notification: IdNotification): IdNotification? {
        var result: IdNotification? = notification

        if(notification is IdNotification.VisibleNotification.DonationReceived) {
            result = if(alreadyHandledDonationReceived.contains(notification.shopItem.receivedDonationId)) {
                SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                null
            } else {
                alreadyHandledDonationReceived.add(notification.shopItem.receivedDonationId)
                notification
            }
        }

        result?.let { notification ->
            if(notification is IdNotification.VisibleNotification.FriendRequestsPending) {
                result =  if(notification.from.all { alreadyHandledFriendRequestsPending.contains(it.scid) }) {
                    SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                    null
                } else {
                    alreadyHandledFriendRequestsPending.addAll(notification.from.map { it.scid })
                    notification
                }
            }
        }

        result?.let { notification ->
            if(notification is IdNotification.VisibleNotification.PurchasesReceived) {
                val notDuplicateShopItems = notification.shopItems.filter { !alreadyHandledPurchasesReceived.contains(it.id) }
                result = if(notDuplicateShopItems.isEmpty()) {
                    SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                    null
                } else {
                    alreadyHandledPurchasesReceived.addAll(notDuplicateShopItems.map { it.id })
                    notification.withShopItems(notDuplicateShopItems)
                }
            }
        }

        return result
    }

    /**
     * Returns quietly when the message cannot be parsed.
     */
    fun handleNotification(activity: Activity, notificationMessage: NotificationMessage) {
        // Parse to object
        val notification = IdNotification.parse(notificationMessage) ?: return
        // Check for duplicates
        filterDuplicates(notification)?.let { filteredNotification ->
            handleNotification(activity, filteredNotification)
        }
    }

    fun handleNotification(activity: Activity, notificationToken: String) {
        // Parse to object
        val notification = IdNotification.parse(notificationToken) ?: return
        // Check for duplicates
        filterDuplicates(notification)?.let { filteredNotification ->
            handleNotification(activity, filteredNotification)
        }
    }

    /**
     * Expired notifications return before any data is applied. Data updates run for every
     * notification, including visible ones. A failed immediate show re-queues the notification
     * only when it failed with NotificationsNoMoreAllowedError.
     */
    fun handleNotification(activity: Activity, notification: IdNotification) {
        // Check expiration time
        if (notification.expiration.before(Date())) {
            return
        }

        // Handle data notifications
        handleDataNotification(notification)

        // Add to queue
        if (notification is IdNotification.VisibleNotification) {
            if (notificationsAllowed) {
                val deferred = showNotification(activity, notification)
                deferred.failUi { error ->
                    if (error is NotificationsNoMoreAllowedError) {
                        pendingNotifications.add(notification)
                    }
                }
            } else {
                pendingNotifications.add(notification)
            }
        }
    }

    /**
     * Returns early when the value is unchanged, so a repeated true does not start a second pass
     * over the queue.
     */
    fun setNotificationsAllowed(activity: Activity, notificationsAllowed: Boolean) {
        // Check if value already matches
        if (this.notificationsAllowed == notificationsAllowed) {
            return
        }

        // Update value
        this.notificationsAllowed = notificationsAllowed

        // Show pending notifications if allowed, remove all otherwise
        if (notificationsAllowed) {
            showPendingNotifications(activity)
        } else {
            // Revoking permission discards queued notifications and dismisses the dialog.
            clear()
        }
    }

    /**
     * Also cancels any auto-claim timer, so a later start begins a fresh countdown.
     */
    fun reset() {
        alreadyHandledDonationReceived.clear()
        alreadyHandledFriendRequestsPending.clear()
        alreadyHandledPurchasesReceived.clear()
        autoClaimTimer?.cancel()
        autoClaimTimer = null
        clear()
    }

    fun clear() {
        pendingNotifications.clear()
        // If a dialog is dismissed, its dismiss listener also clears the weak reference.
        dialog?.get()?.dismiss()
    }

    /**
     * A null value unmutes. For example, 3600 sets the unmute date to now plus 3,600,000 ms.
     */
    fun mute(seconds: Long?) {
        // Set date to settings
        val date = seconds?.let {
            Date().apply {
                this.time += it * 1000
            }
        }
        setUnmuteDate(date)
    }

    /**
     * Any earlier timer is cancelled, so only the latest list is checked, once, after
     * autoClaimDelay on the timer's own thread. Items are kept only if they list the current game,
     * are not season passes, and are not already handled according to the shared
     * notificationQueue's set. For example, three items of product X and one of Y become X with
     * count 3 and Y with count 1.
     */
    fun startAutoClaimTimer(items: List<IdShopItem>) {
        // Check for running timer
        autoClaimTimer?.let {
            it.cancel()
        }

        // Start timer for show purchases received for inGame
        val timer = Timer("autoClaim", false).apply {
            val task = object: TimerTask() {
                override fun run() {
                    // Show notification for game
                    val validItems = items.filter {
                        it.applications.contains(SupercellId.sharedServices.configuration.game)
                                && it.type != IdShopItem.Type.SEASON_PASS
                                && !SupercellId.sharedServices.notificationQueue.alreadyHandledPurchasesReceived.contains(it.id)
                    }
                    if(validItems.isNotEmpty()) {
                        val products = validItems.groupBy { shopItem -> shopItem.productId }.map { (id, items) ->
                            IdShopProduct(id, items.count())
                        }.toTypedArray()
                        SupercellId.purchasesReceivedNotification(*products)
                    }
                }
            }
            schedule(task, autoClaimDelay)
        }
        autoClaimTimer = timer
    }

    /**
     * Sorts by notBefore and shows the head. On success it removes the head and recurses. On
     * failure it removes the head unless permission was lost, then recurses. The recursion stops
     * when the queue is empty or notificationsAllowed is false.
     */
    private fun showPendingNotifications(activity: Activity) {
        if (pendingNotifications.size > 1) {
            pendingNotifications.sortWith(compareBy(IdNotification.VisibleNotification::notBefore))
        }
        val notification = pendingNotifications.peek()
        notification?.let {
            if (notificationsAllowed) {
                val deferred = showNotification(activity, it)
                val deferredSuccess = deferred.successUi {
                    // Remove from queue
                    pendingNotifications.remove(notification)
                    // Check for next item
                    showPendingNotifications(activity)
                }
                // Attached to the success-mapped Deferred, so this handles failures from
                // showNotification as well.
                deferredSuccess.failUi { error ->
                    if (error !is NotificationsNoMoreAllowedError) {
                        // Remove from queue
                        pendingNotifications.remove(it)
                    }
                    // Check for next item
                    showPendingNotifications(activity)
                }
            }
        }
    }

    /**
     * A notBefore time 5 s ahead gives ofDelay(5000); a time already passed continues at once. An
     * invalid notification completes normally without showing. Losing permission during the wait
     * throws NotificationsNoMoreAllowedError, which callers use to re-queue. The returned Deferred
     * does not wait for loadAssets, so the queue moves on once asset loading has started.
     */
    private fun showNotification(activity: Activity, notification: IdNotification.VisibleNotification): Deferred<Unit> {
        val weakActivity = WeakReference(activity)

        if (!validateGameAccount(notification)) {
            return CompletableDeferred(Unit)
        }

        val notBefore = notification.notBefore.time
        val delayMillis = notBefore - Date().time
        val deferredDelay = if (delayMillis > 0) {
            ofDelay(delayMillis)
        } else {
            CompletableDeferred(Unit)
        }

        return deferredDelay.thenAsyncUi {
            SupercellId.updateSharedServices()
            validateNotification(notification)
        }.thenUi { valid ->
            if (!valid) {
                return@thenUi
            }
            if (!notificationsAllowed) {
                // Lost permission when waiting for validation
                throw NotificationsNoMoreAllowedError()
            }
            // The account is checked again after loading, because the active account may have
            // changed; the activity may also be gone by then.
            notification.loadAssets().successUi { validateAndPreloadAssetsNotification ->
                validateAndPreloadAssetsNotification?.let {
                    // Prepare validated and preloaded notification for showing
                    weakActivity.get()?.let { activity ->
                        SupercellId.updateSharedServices()
                        // Is valid for active user
                        if (validateGameAccount(validateAndPreloadAssetsNotification)) {
                            // Get or show dialog
                            val dialog: NotificationDialog = dialog?.get() ?: NotificationDialog(activity).also { dialog ->
                                this.dialog = WeakReference(dialog)
                                // Clearing the reference on dismiss makes the next notification
                                // create and show a new dialog.
                                dialog.setOnDismissListener({
                                    this.dialog = null
                                })
                                dialog.show()
                            }
                            // Show notification
                            dialog.showNotification(validateAndPreloadAssetsNotification)
                        }
                    }
                }
            }
        }
    }

    // Check if notification is for active user
    private fun validateGameAccount(notification: IdNotification): Boolean {
        // A null pid or pt matches any active account; both must match when present.
        return (notification.pid == null || notification.pid == SupercellId.sharedServices.configuration.gameAccountPid)
            && (notification.pt == null || notification.pt == SupercellId.sharedServices.configuration.gameAccountPt)
    }

    /**
     * Checks run in order and stop at the first failure. The "already-connected" and "not-allowed"
     * cases also acknowledge the token. AddIngameFriends is valid only if some in-game friend is
     * neither a friend nor already invited; if the friends lookup fails, it is treated as invalid.
     */
    private fun validateNotification(notification: IdNotification.VisibleNotification): Deferred<Boolean> {
        // Check if notification is for active user
        if (!validateGameAccount(notification)) {
            return CompletableDeferred(false)
        }

        // Check expiration time
        if (notification.expiration.before(Date())) {
            return CompletableDeferred(false)
        }

        // Check mute
        if (notification.muteable && muteEnabled) {
            return CompletableDeferred(false)
        }

        // Check view not shown
        if (!notification.showIfWindowOpen && MainActivity.currentInstance != null) {
            return CompletableDeferred(false)
        }

        // Check for inGame purchase
        if(notification is IdNotification.VisibleNotification.PurchasesReceived) {
            val product = notification.product
            // A product-less PurchasesReceived also fails here, since its null game never equals
            // the configured game.
            if(product?.game != SupercellId.sharedServices.configuration.game) {
                return CompletableDeferred(false)
            }
        }

        // Check for already connected when friend request pending
        if(notification is IdNotification.VisibleNotification.FriendRequestsPending) {
            // Already connected
            if(SupercellId.sharedServices.isLoggedIn || SupercellId.sharedServices.configuration.guestAccountEnabled) {
                SupercellId.sharedServices.eventApi.setAcknowledged("already-connected", notification.token)
                return CompletableDeferred(false)
            }
        }

        // Check add ingame friend
        if (notification is IdNotification.VisibleNotification.AddIngameFriends) {
            return SupercellId.sharedServices.friends.getFriends().thenUi { idFriends ->
                SupercellId.getIngameFriends().any { ingameFriend ->
                    val friendAccounts = (idFriends.friends + idFriends.sentInvites).map { it.account }.toSet()
                    !friendAccounts.contains(ingameFriend.account)
                }
            }.mapFail { false }
        }

        // Check personalized offers enabled
        if(notification is IdNotification.VisibleNotification.Promotion) {
            if(!SupercellId.isPersonalisedOffersEnabled()) {
                // Promotion not allowed
                SupercellId.sharedServices.eventApi.setAcknowledged("not-allowed", notification.token)
                return CompletableDeferred(false)
            }
        }

        return CompletableDeferred(true)
    }

    /**
     * Only notifications for the active account update state. FriendRequestCreated updates it only
     * when no acceptResult is present. Ping is answered with a "pong" acknowledgement.
     */
    private fun handleDataNotification(notification: IdNotification) {
        // Check if notification is for active user
        if (!validateGameAccount(notification)) {
            return
        }

        // Update data if needed
        if (notification is IdNotification.FriendRequestAccepted) {
            SupercellId.sharedServices.friends.friendRequestAccepted(notification.friend)
        } else if (notification is IdNotification.FriendRequestRejected) {
            SupercellId.sharedServices.friends.friendRequestRejected(notification.account)
        } else if (notification is IdNotification.FriendRequestCancelled) {
            SupercellId.sharedServices.friends.friendRequestCancelled(notification.account)
        } else if (notification is IdNotification.FriendRemoved) {
            SupercellId.sharedServices.friends.friendRemoved(notification.account)
        } else if (notification is IdNotification.VisibleNotification.FriendRequestCreated) {
            if (notification.acceptResult == null) {
                SupercellId.sharedServices.friends.friendRequestCreated(notification.account, notification.name, notification.image)
            }
        } else if (notification is IdNotification.DonationAccepted) {
            SupercellId.sharedServices.shop.donationAccepted(notification.id)
        } else if (notification is IdNotification.DonationRejected) {
            SupercellId.sharedServices.shop.donationRejected(notification.id)
        } else if (notification is IdNotification.VisibleNotification.DonationReceived) {
            SupercellId.sharedServices.shop.donationReceived(notification.shopItem)
        } else if (notification is IdNotification.VisibleNotification.PurchasesReceived) {
            SupercellId.sharedServices.shop.purchasesReceived(notification.shopItems)
            // With no product, the items for this game are grouped by productId and passed to the
            // game as counts, then acknowledged as "show-ingame".
            if(notification.product == null) {
                // Show notification for game
                val validItems = notification.shopItems.filter {
                    it.applications.contains(SupercellId.sharedServices.configuration.game)
                }
                if(validItems.isNotEmpty()) {
                    val products = validItems.groupBy { it.productId }.map { (id, items) ->
                        IdShopProduct(id, items.count())
                    }.toTypedArray()
                    SupercellId.purchasesReceivedNotification(*products)
                    SupercellId.sharedServices.eventApi.setAcknowledged("show-ingame", notification.token)
                }
            }
        } else if (notification is IdNotification.InviteToPlayRejected) {
            SupercellId.inviteToPlayRejected(notification.inviteeAccount)
        }
        else if (notification is IdNotification.Ping) {
            SupercellId.sharedServices.eventApi.setAcknowledged("pong", notification.token)
        }
    }

    /**
     * Only a future date is written, so an expired or null date removes the key; the write runs
     * inside task.
     */
    private fun saveSettings() {
        task {
            context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().apply {
                putDate(UNMUTE_DATE_KEY, unmuteDate?.takeIf { it.after(Date()) })
                apply()
            }
        }
    }

    private fun loadSettings() {
        val unmuteDate = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getDate(UNMUTE_DATE_KEY)
        setUnmuteDate(unmuteDate?.takeIf { it.after(Date()) })
    }

    override fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        // Update dialog when friend request accepted or rejected
        dialog?.get()?.updateReceivedFriendRequestsIfPresent(account, relationship)
    }

    override fun publicProfileChanged(profile: IdPublicProfile) {
        publicProfileChanged(profile.account, profile.relationship)
    }

    override fun shopItemChanged(id: String, status: IdShopItemStatus) {
        // Update dialog when donation accepted or rejected
        dialog?.get()?.updateReceivedDonationsIfPresent(id, status)
    }
}
