/*
 * Holds the API clients, the in-memory state storages and the listeners that copy storage changes
 * into the `SupercellId` SDK state for one configuration and account. The constructor sets config
 * and account, builds the clients, creates the storages, runs `update`, loads shared accounts and
 * subscribes to remote configuration, in that order. `update` swaps the config and account,
 * rebuilds the environment-bound account storages when the environment changes, and rebuilds the
 * state storages only when the Supercell ID changes. It then re-points the API clients and web
 * socket. Storage fields are replaced wholesale, so a reference read earlier can go stale.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdPresence
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.Analytics
import com.sellerex.id.api.AccountApiClient
import com.sellerex.id.api.EventApiClient
import com.sellerex.id.api.IngameAccountApiClient
import com.sellerex.id.api.IngameSettingsApiClient
import com.sellerex.id.api.InventoryApiClient
import com.sellerex.id.api.PresenceApiClient
import com.sellerex.id.api.SocialApiClient
import com.sellerex.id.api.WebSocketClient
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.remoteassets.LocalAssets
import com.sellerex.id.ui.remoteassets.RemoteAssetClient
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.TemporaryAssetCache
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.storage.GlobalStateStorage
import com.sellerex.id.util.storage.NotificationBadgeData
import com.sellerex.id.util.storage.NotificationBadgeStorage
import com.sellerex.id.util.storage.PresenceStorage
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ProfileStorage
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.util.storage.ShopStorage
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * A null account means no signed-in user, and the per-user storages are then created with a null
 * supercellId.
 */
internal class IdServices(
    val context: Context,
    config: IdConfiguration,
    account: IdAccount?
) {

    /**
     * These three are written only in init and `update`.
     */
    var configuration: IdConfiguration; private set
    var apiUrls: ApiUrls; private set
    var currentAccount: IdAccount?; private set

    // Memory caches
    lateinit var profile: ProfileStorage; private set
    /**
     * Every lateinit storage from here to globalState is replaced together on each
     * `createStateStorages` call, which drops its cached data.
     */
    lateinit var shop: ShopStorage; private set
    lateinit var friends: FriendsStorage; private set
    lateinit var presences: PresenceStorage; private set
    lateinit var clientState: ClientStateStorage; private set
    lateinit var itemStorage: PersistentItemStorage; private set
    lateinit var globalState: GlobalStateStorage; private set
    /**
     * These two are created in `update`, not `createStateStorages`, and are replaced only when the
     * configured environment differs from the one they were built for.
     */
    lateinit var sharedAccountStorage: SharedAccountStorage; private set
    lateinit var persistentAccountStorage: PersistentAccountStorage; private set

    lateinit var notificationBadge: NotificationBadgeStorage; private set

    /**
     * These fields hold the lambdas registered through `onNextUi` on the current storages and are
     * reassigned whenever the storages are rebuilt.
     */
    private lateinit var notificationBadgeListener: (NotificationBadgeData?) -> Unit
    private lateinit var profileListener: (ProfileData?) -> Unit
    private lateinit var shopListener: (ShopData?) -> Unit
    private lateinit var presencesListener: (Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) -> Unit

    // Services
    val analytics = Analytics()
    val ingameSettingsApi: IngameSettingsApiClient
    val socialApi: SocialApiClient
    val presenceApi: PresenceApiClient
    val eventApi: EventApiClient
    val ingameAccountApi: IngameAccountApiClient
    val inventoryApi: InventoryApiClient
    val accountApi: AccountApiClient
    val localAssets: LocalAssets
    val temporaryAssetCache: TemporaryAssetCache
    val assetApi: RemoteAssetClient
    val webSocket: WebSocketClient
    val audioPlayer: AudioPlayer
    val notificationQueue: NotificationQueue

    /**
     * The last trimmed nickname paired with its validation result, so repeated calls with the same
     * nickname share one Deferred.
     */
    private var validatedGameAccountNickname: Pair<String, Deferred<String>>? = null

    init {
        this.configuration = config
        // `apiUrls` is assigned only here, so `update` keeps using the URLs chosen from the
        // initial productionScidEnabled flag.
        this.apiUrls = ApiUrls(config.productionScidEnabled)
        this.currentAccount = account

        ingameSettingsApi = IngameSettingsApiClient(apiUrls.ingameSettingsApiUrl, account?.scidToken)
        socialApi = SocialApiClient(apiUrls.socialApiUrl, account, config)
        presenceApi = PresenceApiClient(apiUrls.presenceApiUrl, account, config)
        eventApi = EventApiClient(apiUrls.eventApiUrl, account?.scidToken)
        ingameAccountApi = IngameAccountApiClient(apiUrls.ingameAccountApiUrl, config.gameAccountToken)
        inventoryApi = InventoryApiClient(apiUrls.inventoryApiUrl, config.gameAccountToken)
        accountApi = AccountApiClient(apiUrls.accountApiUrl, account?.scidToken)
        localAssets = LocalAssets(context)
        temporaryAssetCache = TemporaryAssetCache(context)
        assetApi = RemoteAssetClient(apiUrls.assetsUrl, config.productionScidEnabled)
        // An empty token is turned into null, so the socket treats it the same as a missing token.
        webSocket = WebSocketClient(
            apiUrls.webSocketUrl,
            config.gameAccountToken.takeUnless { it.isNullOrEmpty() },
            account?.scidToken.takeUnless { it.isNullOrEmpty() }
        )

        audioPlayer = AudioPlayer()
        notificationQueue = NotificationQueue(context)

        // Storages must exist before `update`. Because currentAccount was just set to account,
        // `update` sees no account change here and does not recreate them.
        createStateStorages(config, account)

        // This first call initialises sharedAccountStorage and persistentAccountStorage, which
        // `loadSharedAccounts` below depends on.
        update(config, account)

        loadSharedAccounts()

        analytics.setDimension(2, SupercellId.versionString)
        // The version may be null when no remote configuration has been received yet.
        assetApi.updateRemoteConfigurationIfNeeded(SupercellId.remoteConfiguration?.state?.version)

        // Later remote configuration updates are applied to whichever shop and friends storages
        // are current. Fresh storages read the same keys in `createStateStorages`.
        SupercellId.remoteConfiguration?.onNext { config ->
            SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.SHOP_ITEMS_CACHE_LIFETIME)?.let { lifetime ->
                shop.localCacheLifetimeInMillis = lifetime
            }
            SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_CACHE_LIFETIME)?.let { lifetime ->
                friends.localCacheLifetimeInMillis = lifetime
            }
        }
    }

    /**
     * Rebuilding with the current config and account discards all cached state, resets the
     * notification queue and registers new listeners.
     */
    fun clearMemoryCaches() {
        createStateStorages(configuration, currentAccount)
    }

    /**
     * This is empty whenever the SSO remote flag is off. Otherwise accounts whose supercellId is
     * in the global hidden set are removed, and a null global state hides nothing.
     */
    val sharedAccounts: List<IdAccount> get() {
        val sharedAccounts = sharedAccountStorage.sharedAccounts
            .takeIf {
                SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.REMOTE_CONF_KEY_SSO_ENABLED)
            }

        return if (sharedAccounts != null) {
            val hiddenSharedAccounts = globalState.state?.hiddenSharedAccounts ?: emptySet()
            sharedAccounts.filter { it.supercellId !in hiddenSharedAccounts }
        } else {
            emptyList()
        }
    }

    /**
     * Order matters: each storage is created before the listener that reads it is attached. The
     * notification queue is reset before it is subscribed to the new friends and shop storages.
     */
    private fun createStateStorages(config: IdConfiguration, account: IdAccount?) {
        // Memory caches
        Log.d("IdServices", "create memory caches ${account?.supercellId}")
        profile = ProfileStorage(context = context, supercellId = account?.supercellId)
        shop = ShopStorage()
        SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.SHOP_ITEMS_CACHE_LIFETIME)?.let { lifetime ->
            shop.localCacheLifetimeInMillis = lifetime
        }
        friends = FriendsStorage()
        SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_CACHE_LIFETIME)?.let { lifetime ->
            friends.localCacheLifetimeInMillis = lifetime
        }
        presences = PresenceStorage()
        clientState = ClientStateStorage(context, supercellId = account?.supercellId)
        itemStorage = PersistentItemStorage(context, app = config.app, supercellId = account?.supercellId)
        globalState = GlobalStateStorage(context)

        // Notification badge
        notificationBadge = NotificationBadgeStorage()
        notificationBadgeListener = {
            SupercellId.setNotificationBadge(it?.important == true, it?.count ?: 0)
        }
        notificationBadge.onNextUi(notificationBadgeListener)

        // Notification queue
        notificationQueue.reset()
        // The queue is registered on the freshly created storages only, so earlier storages no
        // longer feed it.
        friends.addPublicProfileChangedListener(notificationQueue)
        shop.addShopItemChangedListener(notificationQueue)

        // SDK state
        profileListener = {
            SupercellId.setProfile(
                name = it?.profile?.name,
                avatarImage = it?.profile?.imageURL ?: it?.profile?.avatarImage,
                supportTier = it?.profile?.supportTier ?: 0
            )
        }
        // The profile image URL takes precedence over avatarImage, and a missing support tier is
        // reported as 0.
        profile.onNextUi(profileListener)

        // The listener captures this exact badge instance, so it keeps updating the badge storage
        // built in the same call.
        val badgeStorage = notificationBadge
        // Only `shopItems.left` is read, and a null state or null side yields three empty lists.
        // Inventory is filtered to the configured game and counted per productId. For example,
        // items with productIds A, A and B become (A, 2) and (B, 1).
        shopListener = {
            val products = it?.shopItems?.left?.inventory?.filter {
                it.applications.contains(config.game)
            }?.groupBy {
                it.productId
            }?.map { entry ->
                IdShopProduct(entry.key, entry.value.size)
            } ?: emptyList()

            val donations = it?.shopItems?.left?.donationsReceived?.filter {
                // Donations whose status is not DonationReceived are dropped by `mapNotNull`, as
                // are claims without ClaimInProgress status below.
                it.applications.contains(config.game)
            }?.mapNotNull { item ->
                (item.status as? IdShopItemStatus.DonationReceived)?.let {
                    IdShopDonation(
                        id = item.id,
                        productId = item.productId,
                        fromScid = it.fromScid,
                        fromName = it.name,
                        fromImage = it.image
                    )
                }
            } ?: emptyList()

            val claimsInProgress = it?.shopItems?.left?.claimsInProgress?.filter {
                it.applications.contains(config.game)
            }?.mapNotNull { item ->
                (item.status as? IdShopItemStatus.ClaimInProgress)?.let {
                    IdShopClaimInProgress(
                        id = item.id,
                        productId = item.productId,
                        claimToken = it.claimToken
                    )
                }
            } ?: emptyList()

            SupercellId.setShopItems(
                inventory = products,
                donations = donations,
                claims = claimsInProgress
            )

            badgeStorage.setReceivedDonationsTo(it?.shopItems?.left?.donationsReceived?.size ?: 0)
        }
        // The badge count uses every received donation before the game filter, so it can exceed
        // the number of donations passed to the SDK.
        shop.onNextUi(shopListener)

        // With web socket presence disabled, the listener is a no-op and is never registered.
        if (config.webSocketPresenceEnable) {
            // This snapshot is local to one `createStateStorages` call, so rebuilt storages start
            // from null and their first emission triggers a full reset.
            var previousPresenceData: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? = null

            // Accounts without a scid are kept only if their app account belongs to the configured
            // app. Accounts whose status map is empty are dropped.
            presencesListener = {
                val presenceData = it?.filter { (socialAccount, _) ->
                    if (socialAccount.scid == null) {
                        socialAccount.appAccount?.app == config.app
                    } else {
                        true
                    }
                }?.filterValues { it.isNotEmpty() }

                val oldPresenceData = previousPresenceData
                previousPresenceData = presenceData

                if (oldPresenceData == null) {
                    // This branch runs on the first emission: the SDK gets the full list, and null
                    // data gives an empty list.
                    SupercellId.resetPresences(presenceData.orEmpty().map { toPresence(it) })
                } else {
                    // Changes are entries that are new or whose status map differs, and removals
                    // are old keys now absent. Example: old {X: a, Y: b} and new {X: a2, Z: c}
                    // give changes X and Z, and Y is sent as offline.
                    val changes = presenceData?.filterNot { (socialAccount, newStatuses) ->
                        oldPresenceData[socialAccount] == newStatuses
                    }.orEmpty()

                    val removals = oldPresenceData.filterNot { (socialAccount, _) ->
                        presenceData?.get(socialAccount) != null
                    }

                    val presenceChanges = changes.map { toPresence(it) }
                    val removedPresence = removals.keys.toList().map { toRemovedPresence(it) }

                    val updatedPresence = presenceChanges + removedPresence

                    // No SDK call is made when nothing changed.
                    if (updatedPresence.isNotEmpty()) {
                        SupercellId.updatePresences(updatedPresence)
                    }
                }
            }
            presences.onNextUi(presencesListener)
        } else {
            presencesListener = {}
        }
    }

    fun update(config: IdConfiguration, account: IdAccount?) {
        // Only the supercellId is compared, so a token refresh for the same user keeps the
        // storages, and null to null counts as unchanged.
        val accountChanged = currentAccount?.supercellId != account?.supercellId
        configuration = config
        currentAccount = account

        // When accounts are not stored internally, the remembered SDK accounts are written into
        // the new shared storage.
        if (!::sharedAccountStorage.isInitialized || config.environment != sharedAccountStorage.environment) {
            sharedAccountStorage = SharedAccountStorage(context, config.environment)

            if (!SupercellId.useInternalAccountStorage) {
                sharedAccountStorage.saveAccounts(SupercellId.accounts.toList().filter { it.rememberMe })
            }
        }

        // With internal account storage, accounts are read back from the new persistent storage.
        if (!::persistentAccountStorage.isInitialized || config.environment != persistentAccountStorage.environment) {
            persistentAccountStorage = PersistentAccountStorage(context, config.environment)

            if (SupercellId.useInternalAccountStorage) {
                persistentAccountStorage.loadAccounts()
            }
        }

        // A user switch saves remembered accounts and then rebuilds all state storages for the new
        // account.
        if (accountChanged) {
            if (!SupercellId.useInternalAccountStorage) {
                sharedAccountStorage.saveAccounts(SupercellId.accounts.toList().filter {
                    it.rememberMe
                })
            }

            createStateStorages(config, account)
        }

        analytics.setDimension(1, "true")
        ingameSettingsApi.update(apiUrls.ingameSettingsApiUrl, account?.scidToken)
        eventApi.update(apiUrls.eventApiUrl, account?.scidToken)
        socialApi.update(apiUrls.socialApiUrl, account, config)
        presenceApi.update(apiUrls.presenceApiUrl, account, config)
        inventoryApi.update(apiUrls.inventoryApiUrl, account?.scidToken)
        // The in-game account client uses the game account token, while the other user-facing
        // clients here take the account's scidToken.
        ingameAccountApi.update(apiUrls.ingameAccountApiUrl, config.gameAccountToken)
        accountApi.update(apiUrls.accountApiUrl, account?.scidToken)
        assetApi.update(apiUrls.assetsUrl, config.productionScidEnabled)
        webSocket.update(
            apiUrls.webSocketUrl,
            config.gameAccountToken.takeUnless { it.isNullOrEmpty() },
            account?.scidToken.takeUnless { it.isNullOrEmpty() }
        )
        // Lowercasing with Locale.ENGLISH gives the same result whatever the device locale is.
        localAssets.languageUpdated(config.language.lowercase(Locale.ENGLISH))
    }

    fun loadSharedAccounts() {
        // Shared accounts are loaded only while the SSO remote flag is on.
        if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.REMOTE_CONF_KEY_SSO_ENABLED)) {
            sharedAccountStorage.loadSharedAccounts()
        }
    }

    val isLoggedIn: Boolean get() {
        // Both a game account token and an account that can show a profile are required.
        return configuration.hasGameAccountToken && currentAccount?.canShowProfile == true
    }

    val email: String?
        get() {
            return profile.state?.profile?.email
        }

    /**
     * The nickname is trimmed before caching and validation, so "Bob " and "Bob" share one result.
     * A failed result is cached as well, so the same nickname is not re-sent.
     */
    fun getValidatedGameAccountNickname(): Deferred<String> {
        val trimmed = configuration.gameAccountNickname.trim()

        // Return cached validation result. Invalidate the cache if given nickname changes
        validatedGameAccountNickname?.let { (lastNickname, lastResult) ->
            if (lastNickname == trimmed) {
                return lastResult
            }
        }

        // A locally detected error yields an already-failed Deferred without any network call.
        val validationError = ProfileUtil.validationErrorForProfileName(trimmed)
        val validationResult: Deferred<String> = if (validationError != null) {
            CompletableDeferred<String>().also {
                it.completeExceptionally(validationError)
            }
        } else {
            SupercellId.sharedServices.socialApi.validateProfile(trimmed)
        }

        validatedGameAccountNickname = trimmed to validationResult
        return validationResult
    }

    /**
     * This returns 0 until both friends and client state are loaded. It counts in-game friends not
     * yet seen by app account and not already a friend or invitee. Example: 5 in-game, 2 seen, 1
     * of the rest already a friend gives 2.
     */
    val unseenInGameFriendsCount: Int get() {
        val result = SupercellId.sharedServices.friends.state
        val friends = result?.left ?: return 0
        val clientState = SupercellId.sharedServices.clientState.state ?: return 0
        val inGameFriends = SupercellId.getIngameFriends()
        val seenInGameFriends = clientState.seenInGameFriends
        val friendScids =
            (friends.friends + friends.sentInvites).map {
                it.account
            }.toSet()

        val unseenInGameFriends = inGameFriends.filter {
            !seenInGameFriends.contains(it.appAccount)
        }.filter {
            !friendScids.contains(it.account)
        }

        return unseenInGameFriends.size
    }

    /**
     * The game shown is the configured game when the user is online in this app. Otherwise it is
     * the online app with the latest status timestamp. With no online app, both game and status
     * are null.
     */
    private fun toPresence(
        entry: Map.Entry<IdSocialAccount, Map<IdApp, IdPresenceStatus>>
    ): IdPresence {
        val thisApp = entry.value[configuration.app]
        val thisAppGame = if (thisApp?.online == true) {
            configuration.game
        } else {
            entry.value.filter { it.value.online }.maxByOrNull { it.value._status!!.timestamp }?.key?.game
        }

        val status = thisAppGame?.let { game ->
            localAssets.instantString("account_friend_status_playing")?.replaceExpressions { key, builder ->
                val playingGame = if (key == "game") { localAssets.instantString("game_name_$game") } else { null }
                // If the localized game name is missing, nothing is inserted for the placeholder.
                if (playingGame != null) {
                    builder.append(playingGame)
                }
            }
        }

        return IdPresence(
            account = entry.key,
            systemName = thisAppGame,
            localizedStatus = status?.toString(),
            currentGameOnline = thisApp?.online == true,
            currentGameUsername = thisApp?.username,
            currentGameScore = thisApp?.score,
            currentGameData = thisApp?.data?.toList()?.map { (key, value) ->
                IdPresence.CustomDataEntry(key, value)
            }?.toTypedArray()
        )
    }

    /**
     * A removed account is reported as offline, with every game field null.
     */
    private fun toRemovedPresence(socialAccount: IdSocialAccount): IdPresence {
        return IdPresence(
            account = socialAccount,
            systemName = null,
            localizedStatus = null,
            currentGameOnline = false,
            currentGameUsername = null,
            currentGameScore = null,
            currentGameData = null
        )
    }
}
