/*
 * Acts as a process-wide entry point between a host app and the identity UI and services, and
 * `setupWithDelegate` must run first to store a weak application context, the delegate and
 * optional host account storage. Most public calls return early when the context is gone, then
 * call `updateSharedServices` to push the delegate's config and current account into the lazily
 * created `sharedServices`. After that they start async work whose `successUi`/`failUi` handlers
 * report back to the delegate. Configuration lookups check the signed-in profile's conf before the
 * remote configuration. Account reads and writes go to host storage when supplied, otherwise to
 * the persistent storage inside `sharedServices`.
 */
package com.sellerex.id

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.UrlQuerySanitizer
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdAppAccount
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.error.ErrorDialog
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.id.ui.ingamechat.EmbeddedIngameChatDialog
import com.sellerex.id.ui.remoteassets.RemoteResourcesInterceptor
import com.sellerex.id.util.ArabicTextFixingInterceptor
import com.sellerex.id.util.IdServices
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.OneDp
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.ViewInterceptor
import com.sellerex.id.util.failUi
import com.sellerex.id.util.getBooleanOrNull
import com.sellerex.id.util.getListOfIntegers
import com.sellerex.id.util.getListOfListOfStrings
import com.sellerex.id.util.getListOfStrings
import com.sellerex.id.util.getValue
import com.sellerex.id.util.getLongOrNull
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.safeLazy
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.GlobalStateStorage
import com.sellerex.id.util.storage.ProfileStorage
import com.sellerex.id.util.storage.RemoteConfigurationStorage
import com.sellerex.id.util.successUi
import com.sellerex.id.util.task

import io.github.inflationx.viewpump.ViewPump

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import org.json.JSONObject

object SupercellId {
    val versionString: String = "4885-A"

    /**
     * Built by `safeLazy`, and `remoteConfiguration` is nullable, so every read of it goes through
     * `?.` and tolerates a missing storage.
     */
    private val remoteConfigurationDelegate = safeLazy { SupercellIdRemoteConfigurationFactory() }
    /**
     * A plain `lazy`: the services are created on the first `sharedServices` read, and
     * `profileConf` checks `isInitialized()` on this delegate so that reading config never creates
     * them.
     */
    private val sharedServicesDelegate = lazy { SharedServicesFactory() }

    /**
     * Holds at most one bind in flight. `bindAccount` sets it, and the three host callbacks
     * complete it and set it back to null. A later `bindAccount` replaces the reference.
     */
    private var deferredBindAccount: CompletableDeferred<String>? = null

    /**
     * The timer started by `requestBackgroundTimeout`. It is cancelled when a new one is requested
     * or when background running is switched off.
     */
    private var backgroundTimeout: Deferred<Unit>? = null

    /**
     * Counts window clients that have started but not stopped. Only the step from 0 to 1 reloads
     * assets, and only the step from 1 to 0 clears them.
     */
    private var runningWindowClients: Int = 0

    /**
     * A shared deferred handed out while no remote configuration state exists.
     * `updateRemoteConfiguration` completes it and then sets it to null.
     */
    private var m_remoteConfigurationPromise: CompletableDeferred<RemoteConfiguration>? = null

    private val profileConf: JSONObject?
        get() {
            // Returning null here makes every lookup fall back to `remoteConf` until the services
            // exist.
            if (!sharedServicesDelegate.isInitialized()) {
                return null
            }
            return sharedServices.profile.state?.profile?.conf
        }

    private val remoteConf: JSONObject?
        get() = remoteConfiguration?.state?.values

    /**
     * Host-supplied storage always wins; the internal persistent storage is used only when none
     * was given to `setupWithDelegate`.
     */
    private val accountStorage: SupercellIdAccountStorage
        get() = externalAccountStorage ?: sharedServices.persistentAccountStorage

    internal var weakContext: WeakReference<Context>? = null

    internal var externalAccountStorage: SupercellIdAccountStorage? = null
    internal var delegate: SupercellIdDelegate? = null
    internal var _isRunInBackgroundEnabled: Boolean = false
    internal var m_online: Boolean = false

    /**
     * Switching this off cancels any pending timer, so its handler never runs. Switching it on
     * starts nothing; only `requestBackgroundTimeout` starts a timer.
     */
    internal var isRunInBackgroundEnabled: Boolean
        get() = _isRunInBackgroundEnabled
        set(value) {
            _isRunInBackgroundEnabled = value
            if (!value) {
                backgroundTimeout?.cancel()
                backgroundTimeout = null
            }
        }

    internal val remoteConfiguration: RemoteConfigurationStorage?
        get() = remoteConfigurationDelegate.getValue(this, ::remoteConfiguration)

    internal val sharedServices: IdServices
        get() = sharedServicesDelegate.getValue(this, ::sharedServices)

    internal val remoteConfigurationPromise: Deferred<RemoteConfiguration>
        get() {
            // If configuration state is already present, a new, already-completed deferred is
            // returned. Otherwise every caller gets the same pending deferred, which is created on
            // first need and completed later by `updateRemoteConfiguration`.
            return remoteConfiguration?.state?.let {
                CompletableDeferred(it)
            } ?: run {
                m_remoteConfigurationPromise ?: let {
                    val remoteConfigurationPromise = CompletableDeferred<RemoteConfiguration>()
                    m_remoteConfigurationPromise = remoteConfigurationPromise
                    remoteConfigurationPromise
                }
            }
        }

    /**
     * Must run before the other entry points, because `isInitialized` and every `weakContext`
     * guard depend on these fields. Calling it again replaces the delegate and sets the account
     * storage to the new argument, which may be null.
     */
    fun setupWithDelegate(context: Context, delegate: SupercellIdDelegate, accountStorage: SupercellIdAccountStorage? = null) {
        Log.d("SCID", "setupWithDelegate $delegate $accountStorage")

        // The application context is stored rather than the given one, so an Activity passed in is
        // not kept.
        SupercellId.weakContext = WeakReference(context.applicationContext)
        SupercellId.delegate = delegate
        SupercellId.externalAccountStorage = accountStorage

        // Installs the three interceptors into ViewPump; they apply to views inflated through
        // ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(RemoteResourcesInterceptor())
                .addInterceptor(ArabicTextFixingInterceptor)
                .addInterceptor(ViewInterceptor())
                .build())

        OneDp.init(context.applicationContext.resources)
    }

    fun clearRemoteConfiguration() {
        remoteConfiguration?.clear()
    }

    /**
     * The storage is reset before waiters are released, so handlers run by the completion already
     * see the new state. Clearing the field means the next `remoteConfigurationPromise` read is
     * built from storage state, or is a new pending deferred if there is none.
     */
    internal fun updateRemoteConfiguration(value: RemoteConfiguration) {
        remoteConfiguration?.reset(value)
        m_remoteConfigurationPromise?.complete(value)
        m_remoteConfigurationPromise = null
    }

    internal fun getRemoteConfigurationBoolean(key: RemoteConfigurationKey): Boolean {
        // Profile conf is checked first, then remote conf, then the result is false. Since `?:`
        // skips only null, a false in the profile hides a true in the remote conf. If both lack
        // the key, the result is false.
        return profileConf?.getBooleanOrNull(key) ?: remoteConf?.getBooleanOrNull(key) ?: false
    }

    internal fun getRemoteConfigurationLongOrNull(key: RemoteConfigurationKey, vararg params: String): Long? {
        // Uses the same profile-then-remote order, and `params` are forwarded to both lookups. The
        // result is null when neither source yields a value.
        return profileConf?.getLongOrNull(key, *params) ?: remoteConf?.getLongOrNull(key, *params)
    }

    internal fun getRemoteConfigurationListOfListOfStrings(key: RemoteConfigurationKey): List<List<String>>? {
        return profileConf?.getListOfListOfStrings(key) ?: remoteConf?.getListOfListOfStrings(key)
    }

    internal fun getRemoteConfigurationListOfStrings(key: RemoteConfigurationKey): List<String>? {
        return profileConf?.getListOfStrings(key) ?: remoteConf?.getListOfStrings(key)
    }

    internal fun getRemoteConfigurationListOfIntegers(key: RemoteConfigurationKey): List<Int>? {
        return profileConf?.getListOfIntegers(key) ?: remoteConf?.getListOfIntegers(key)
    }

    internal val isInitialized: Boolean get() {
        return weakContext != null && delegate != null
    }

    // Player region overrides the SIM country, which overrides the locale country
    internal val currentRegion: String get() {
        // Starts from the default locale's country and is then overwritten by the SIM country and
        // the player region in turn.
        var locale: String? = Locale.getDefault().country
        val context = weakContext?.get()
        val packageManager = weakContext?.get()?.packageManager
        if (context != null) {
            // The SIM country is read only when READ_PHONE_STATE is granted and the device reports
            // the telephony feature. Any non-null SIM value replaces the locale country.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && packageManager?.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) == true) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val simCountryIso: String? = telephonyManager.simCountryIso
                if (simCountryIso != null) {
                    locale = simCountryIso
                }
            }
        }
        // Reading the configuration creates `sharedServices` if they do not exist yet. A null or
        // empty region keeps the earlier value. For example, locale "US" with SIM "fi" and an
        // empty region gives "FI"; region "de" gives "DE".
        val region: String? = sharedServices.configuration.playerRegion
        if (!region.isNullOrEmpty()) {
            locale = region
        }
        return (locale ?: "DEFAULT").toUpperCase()
    }

    /**
     * True only when no host storage was passed to `setupWithDelegate`.
     */
    internal val useInternalAccountStorage: Boolean
        get() {
            return externalAccountStorage == null
        }

    /**
     * Returns null whenever host storage is in use, even if that storage holds an account, because
     * only the internal persistent storage is read here.
     */
    val currentAccount: IdAccount?
        get() {
            if (useInternalAccountStorage) {
                val account = sharedServices.persistentAccountStorage.currentAccount
                if (account != null) {
                    return account
                }
            }
            return null
        }

    fun loginFailed(error: String) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.loginFailed(error)
        }
    }

    /**
     * The SCID token and email are recorded only in internal storage. The game `token` is then
     * passed to the single-argument overload, which completes any pending bind.
     */
    fun accountBound(token: String, scidToken: String, email: String?, remember: Boolean) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.accountBound(scidToken, email, remember)
        }

        accountBound(token)
    }

    /**
     * With internal storage, the stored login is also cleared and all windows are closed. The
     * delegate's `logOut` is called in both cases.
     */
    fun logout() {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.logout()
            closeAllWindows()
        }

        delegate?.logOut()
    }

    /**
     * Each of these five methods hands a fixed task object to `task`.
     */
    fun clearAssetsFromDisk() {
        task(SupercellIdClearAssetsFromDisk)
    }

    fun clearTemporaryAssetsFromDisk() {
        task(SupercellIdClearTemporaryAssetsFromDisk)
    }

    fun clearImageAssetsFromMemoryCache() {
        task(SupercellIdClearImageAssetsFromMemoryCache)
    }

    fun clearAssetsFromMemoryCache() {
        task(SupercellIdClearAssetsFromMemoryCache)
    }

    fun reloadAssetsToMemoryCache() {
        task(SupercellIdReloadAssetsToMemoryCache)
    }

    /**
     * Does nothing before setup or after the context has been collected. Memory caches are cleared
     * first, then the four persistent stores.
     */
    fun clearCaches() {
        weakContext?.let { weakContext ->
            weakContext.get()?.let { context ->
                sharedServices.clearMemoryCaches()
                ClientStateStorage.clearPersistentStorage(context)
                ProfileStorage.clearPersistentStorage(context)
                SharedDataWhitelist.clearPersistentStorage(context)
                GlobalStateStorage.clearPersistentStorage(context)
            }
        }
    }

    /**
     * A non-empty `forcedView` takes priority and the deeplink is then ignored. An unrecognised
     * forced view parses to null, which opens the default screen.
     */
    fun present(activity: Activity, forcedView: String?, deeplink: String?) {
        if (!forcedView.isNullOrEmpty()) {
            present(activity, parseForcedView(forcedView))
        } else if (!deeplink.isNullOrEmpty()) {
            handleDeeplink(activity, deeplink)
        } else {
            present(activity, null)
        }
    }

    /**
     * Opens a window only when no `MainActivity` instance exists, so repeated calls while it is
     * open do not stack windows.
     */
    fun represent(activity: Activity, forcedView: String?, deeplink: String?) {
        if (MainActivity.currentInstance == null) {
            present(activity, forcedView, deeplink)
        }
    }

    /**
     * Exact string match against each `PresentationInfo`'s `forcedView`; any other value, or null,
     * gives null.
     */
    private fun parseForcedView(forcedView: String?): PresentationInfo? {
        return when {
            forcedView == PresentationInfo.Login.forcedView -> PresentationInfo.Login
            forcedView == PresentationInfo.AddFriends.forcedView -> PresentationInfo.AddFriends
            forcedView == PresentationInfo.FriendRequests.forcedView -> PresentationInfo.FriendRequests
            forcedView == PresentationInfo.ProfileSelector.forcedView -> PresentationInfo.ProfileSelector
            else -> null
        }
    }

    private fun handleDeeplink(activity: Activity, deeplink: String) {
        val sanitizer = UrlQuerySanitizer()
        // Lets the sanitizer keep the `p` parameter without registering it first.
        sanitizer.allowUnregisteredParamaters = true
        sanitizer.parseQuery(deeplink.substringAfter('?'))
        val playerTag = sanitizer.getValue("p")
        if (playerTag != null) {
            present(activity, PresentationInfo.PublicProfile(playerTag, null, null, ProfileImage.Empty, deeplink))
        } else {
            present(activity, null)
        }
    }

    /**
     * A non-empty `scid` is preferred over `appAccount`. If both are empty, a public profile is
     * presented with a null account. Nothing happens before setup.
     */
    fun presentPublicProfile(activity: Activity, scid: String, appAccount: String) {
        weakContext?.get()?.let {
            val account: IdSocialAccount? =
                    if (scid.isNotEmpty()) {
                        IdSocialAccount.Scid(scid)
                    } else if (appAccount.isNotEmpty()) {
                        IdSocialAccount.AppAccount((IdAppAccount(appAccount, sharedServices.configuration.app)))
                    } else {
                        null
                    }
            present(activity, PresentationInfo.PublicProfile(null, account, null, ProfileImage.Empty, null))
        }
    }

    fun presentInviteToPlay(activity: Activity, type: String, payload: String) {
        present(activity, PresentationInfo.InviteToPlay(type, payload))
    }

    fun presentChat(activity: Activity, feedId: String) {
        present(activity, PresentationInfo.Chat(feedId))
    }

    /**
     * `preload` runs first so the services hold the current config before the dialog is built. The
     * dialog closes on back press or on a touch outside it.
     */
    fun embedChat(activity: Activity, feedId: String, x: Int, y: Int, width: Int, height: Int) {
        preload()
        EmbeddedIngameChatDialog(activity, feedId, x, y, width, height).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            show()
        }
    }

    /**
     * Every presentation path ends here: services are refreshed and assets checked, then
     * `MainActivity` is started with an intent built from `presentationInfo`.
     */
    internal fun present(activity: Activity, presentationInfo: PresentationInfo?) {
        preload()
        MainActivity.getIntent(activity, presentationInfo).let {
            activity.startActivity(it)
        }
    }

    fun handleNotification(activity: Activity, notificationToken: String) {
        weakContext?.get() ?: return
        // The services are refreshed before the flag is read, so `webSocketNotificationsEnabled`
        // reflects the delegate's current config. While that flag is on, the token is not queued.
        updateSharedServices()

        if (sharedServices.configuration.webSocketNotificationsEnabled) {
            return
        }

        sharedServices.notificationQueue.handleNotification(activity, notificationToken)
    }

    val presentingActivity: Activity?
        get() {
            return delegate?.presentingActivity()
        }

    fun getNotificationsAllowed(): Boolean {
        weakContext?.get() ?: return false

        return sharedServices.notificationQueue.notificationsAllowed
    }

    fun setNotificationsAllowed(activity: Activity, notificationsAllowed: Boolean) {
        weakContext?.get() ?: return
        sharedServices.notificationQueue.setNotificationsAllowed(activity, notificationsAllowed)
    }

    fun showMuteInvites(activity: Activity) {
        preload()
        MuteInvitesDialog(activity).show()
    }

    /**
     * `m_online` is stored before the context check, so the value is kept even before setup.
     * Services are refreshed only when going online.
     */
    fun setOnline(online: Boolean) {
        m_online = online
        weakContext?.get() ?: return
        if (m_online) {
            updateSharedServices()
        }

        if (sharedServices.configuration.useWebSocket) {
            // The socket is marked online only when both the caller's flag and `webSocketEnabled`
            // are true.
            sharedServices.webSocket.online = m_online && sharedServices.configuration.webSocketEnabled
        } else {
            // Without a socket, `SetOnlineCallback` runs on the UI once a remote configuration is
            // available, either at once or after `updateRemoteConfiguration`.
            remoteConfigurationPromise.successUi(SetOnlineCallback)
        }
    }

    internal fun onWindowClientStart() {
        if (runningWindowClients == 0) {
            reloadAssetsToMemoryCache()
        }
        runningWindowClients++
    }

    internal fun onWindowClientStop() {
        runningWindowClients--
        if (runningWindowClients == 0) {
            clearAssetsFromMemoryCache()
            clearTemporaryAssetsFromDisk()
        }
    }

    /**
     * Called before most operations. It passes the delegate's config, or `IdConfiguration.NONE`
     * without a delegate, plus a `copyWithEmptyStringsAsNulls` copy of the active storage's
     * current account.
     */
    internal fun updateSharedServices() {
        sharedServices.update(delegate?.getConfig() ?: IdConfiguration.NONE, accountStorage.currentAccount?.copyWithEmptyStringsAsNulls())
    }

    /**
     * Services are updated before `reset(true)` so the activity rebuilds from the current account.
     */
    internal fun enterProfileState(mainActivity: MainActivity) {
        updateSharedServices()

        mainActivity.reset(true)
    }

    internal fun setNotificationBadge(isImportant: Boolean, badgeCount: Int) {
        delegate?.setNotificationBadge(isImportant, badgeCount)
    }

    internal fun setProfile(name: String?, avatarImage: String?, supportTier: Int) {
        delegate?.setProfile(name, avatarImage, supportTier)
    }

    internal fun setShopItems(inventory: List<IdShopProduct>, donations: List<IdShopDonation>, claims: List<IdShopClaimInProgress>) {
        Log.d("SCID", "setShopItems inventory: $inventory, donations: $donations, claims: $claims")
        delegate?.setShopItems(inventory.toTypedArray(), donations.toTypedArray(), claims.toTypedArray())
    }

    internal fun resetPresences(presences: List<IdPresence>) {
        delegate?.resetPresences(presences.toTypedArray())
    }

    internal fun updatePresences(presences: List<IdPresence>) {
        delegate?.updatePresences(presences.toTypedArray())
    }

    internal fun purchasesReceivedNotification(vararg shopProducts: IdShopProduct) {
        delegate?.purchasesReceivedNotification(arrayOf(*shopProducts))
    }

    /**
     * Refreshes the services, then asks the asset API whether assets must be fetched, with
     * `SupercellIdPreloadCheck` as the callback.
     */
    fun preload() {
        weakContext?.get() ?: return

        Log.d("SCID", "preload")
        updateSharedServices()

        sharedServices.assetApi.shouldFetchAssets(SupercellIdPreloadCheck)
    }

    fun requestProfileInfo() {
        weakContext?.get() ?: return

        updateSharedServices()

        val bearer = sharedServices.socialApi.bearer

        // `bearer?.isEmpty() != false` is true for null (null != false) and for "", so both report
        // failure. A bearer such as "abc" gives false and continues.
        if (bearer?.isEmpty() != false) {
            delegate?.profileInfoFailed()
            return
        }

        // Each handler is built with the bearer that started the request.
        sharedServices.friends.getProfileInfo(SupercellIdRequestProfileInfoFriends(bearer))
                .successUi(SupercellIdRequestProfileInfo(bearer))
                .failUi(ProfileInfoFailureHandler(bearer))
    }

    fun requestConnectedGames() {
        weakContext?.get() ?: return

        updateSharedServices()

        val scidToken = sharedServices.currentAccount?.scidToken

        // The same null-or-empty test as for the bearer, applied to the current account's SCID
        // token.
        if (scidToken?.isEmpty() != false) {
            delegate?.connectedGamesFailed()
            return
        }

        sharedServices.ingameSettingsApi.getInfo()
                .successUi(SupercellIdRequestConnectedGamesSuccess(scidToken))
                .failUi(SupercellIdRequestConnectedGamesFailure(scidToken))
    }

    /**
     * A non-empty `scid` is preferred over `appAccount`. When both are null or empty, the `return`
     * inside the `if` expression leaves without sending a request.
     */
    fun createFriendRequest(scid: String?, appAccount: String?) {
        weakContext?.get() ?: return

        updateSharedServices()

        val account =
                if (!scid.isNullOrEmpty()) {
                    IdSocialAccount.Scid(scid)
                } else if (!appAccount.isNullOrEmpty()) {
                    IdSocialAccount.AppAccount((IdAppAccount(appAccount, sharedServices.configuration.app)))
                } else {
                    return
                }

        sharedServices.friends.createRequest(account)
    }

    fun claimShopItem(productId: String) {
        weakContext?.get() ?: return

        updateSharedServices()

        val scidToken = sharedServices.currentAccount?.scidToken

        // When not logged in, the result is reported synchronously with a null second argument and
        // the "not_logged_in" error key.
        if (scidToken?.isEmpty() != false) {
            delegate?.claimShopItemResult(productId, null, "not_logged_in")
            return
        }

        sharedServices.shop.claim(productId)
                .successUi(SupercellIdClaimShopItemSuccess(scidToken, productId))
                .failUi(SupercellIdClaimShopItemFailure(scidToken, productId))
    }

    fun completeClaimShopItem(claimToken: String) {
        weakContext?.get() ?: return

        updateSharedServices()

        val scidToken = sharedServices.currentAccount?.scidToken

        // Uses the same not-logged-in check as `claimShopItem`, reported through the
        // complete-claim callback.
        if (scidToken?.isEmpty() != false) {
            delegate?.completeClaimShopItemResult(claimToken, "not_logged_in")
            return
        }

        sharedServices.shop.completeClaim(claimToken)
                .successUi(SupercellIdCompleteClaimShopItemSuccess(scidToken, claimToken))
                .failUi(SupercellIdCompleteClaimShopItemFailure(scidToken, claimToken))
    }

    internal fun invitedToPlay(accounts: Collection<IdSocialAccount>) {
        // Every non-null `scid` is passed on. App accounts are kept only when their `app` equals
        // the configured app, and are then reduced to their account string.
        delegate?.invitedToPlay(accounts.mapNotNull { it.scid }.toTypedArray(), accounts.mapNotNull { it.appAccount }.filter { it.app == sharedServices.configuration.app }.map { it.account }.toTypedArray())
    }

    internal fun inviteToPlayFailed(accounts: Collection<IdSocialAccount>) {
        delegate?.inviteToPlayFailed(accounts.mapNotNull { it.scid }.toTypedArray(), accounts.mapNotNull { it.appAccount }.filter { it.app == sharedServices.configuration.app }.map { it.account }.toTypedArray())
    }

    internal fun inviteToPlayRejected(accounts: IdSocialAccount) {
        val scid = accounts.scid
        val appAccount = accounts.appAccount
        // The delegate is called only when a `scid` is present or the app account belongs to the
        // configured app.
        val account = appAccount?.takeIf { appAccount.app == sharedServices.configuration.app }

        if (scid != null || account != null) {
            delegate?.inviteToPlayRejected(accounts.scid, accounts.appAccount?.account)
        }
    }

    fun showErrorPopup(activity: Activity, error: String) {
        preload()
        // The in-game error key is converted with `NormalizedError.fromIngameKey` before the
        // dialog is built.
        ErrorDialog(activity, NormalizedError.fromIngameKey(error)).show()
    }

    fun closeNotifications() {
        sharedServices.notificationQueue.clear()
    }

    /**
     * Closes the error dialog, then queued notifications, then the main window through `dismiss`.
     */
    fun closeAllWindows() {
        ErrorDialog.currentInstance?.dismiss()
        closeNotifications()
        dismiss()
    }

    /**
     * Does nothing when no `MainActivity` is shown. Otherwise the delegate is told before the
     * closing animation starts.
     */
    fun dismiss() {
        MainActivity.currentInstance?.let {
            prepareForDismiss()
            it.finishWithAnimation()
        }
    }

    /**
     * The delegate is told only after setup has stored both a context and a delegate.
     */
    internal fun prepareForDismiss() {
        if (isInitialized) {
            delegate?.windowDidDismiss()
        }
    }

    internal fun dismissWithoutAnimation(activity: Activity) {
        prepareForDismiss()
        activity.finish()
    }

    /**
     * Does nothing when no bind is pending. Clearing the field makes later callbacks no-ops for
     * this bind.
     */
    fun accountBound(token: String) {
        deferredBindAccount?.complete(token)
        deferredBindAccount = null
    }

    fun accountBindingFailed() {
        // Fails the pending bind with an `ApiError` carrying this key and clears it;
        // `accountAlreadyBound` does the same with its own key.
        deferredBindAccount?.completeExceptionally(ApiError("gameclient_error_accountBindingFailed"))
        deferredBindAccount = null
    }

    fun accountAlreadyBound() {
        deferredBindAccount?.completeExceptionally(ApiError("gameclient_error_accountAlreadyBound"))
        deferredBindAccount = null
    }

    /**
     * Each call builds a new array of copies from the active storage, with empty strings replaced
     * through `copyWithEmptyStringsAsNulls`.
     */
    val accounts: Array<IdAccount> get() {
        return accountStorage.accounts.map {
            it.copyWithEmptyStringsAsNulls()
        }.toTypedArray()
    }

    fun isIngameFriendsEnabled(): Boolean {
        return delegate?.isIngameFriendsEnabled() ?: false
    }

    /**
     * Returns an empty array when the feature is off or the delegate returns null. Unless the
     * remote flag is true, friends without a `supercellId` are dropped; for example, with the flag
     * false, friends A (scid "x") and B (null) give just [A].
     */
    fun getIngameFriends(): Array<IdIngameFriend> {
        if (!isIngameFriendsEnabled()) {
            return emptyArray()
        }

        val showNotConnected = getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_NOT_CONNECTED_INGAME_FRIENDS)

        return delegate?.getIngameFriends()?.map {
            it.copyWithEmptyStringsAsNulls()
        }?.filter {
            showNotConnected || it.supercellId != null
        }?.toTypedArray() ?: emptyArray()
    }

    fun requestImageDataForAvatarString(avatarString: String?) {
        ProfileUtil.avatarByteArray(avatarString, SupercellIdRequestImageDataForAvatarString(avatarString))
    }

    fun reportProfileName(name: String, scid: String) {
        sharedServices.socialApi.reportName(scid, name)
    }

    fun reportProfileImage(imageURL: String, scid: String) {
        sharedServices.socialApi.reportImage(scid, imageURL)
    }

    /**
     * The deferred is stored before the check so that `accountBindingFailed` in the failure branch
     * completes this same deferred, and the caller then gets an already-failed result. Otherwise
     * the delegate's callbacks complete it later.
     */
    internal fun bindAccount(token: String, scidToken: String, email: String?, remember: Boolean): Deferred<String> {
        val deferred = CompletableDeferred<String>()
        deferredBindAccount = deferred

        if (useInternalAccountStorage && !sharedServices.persistentAccountStorage.canBindAccount(token, scidToken, email)) {
            accountBindingFailed()
        } else {
            delegate?.bindAccount(token, scidToken, email, remember)
        }

        return deferred
    }

    /**
     * With internal storage, the login is persisted, the delegate is told and all windows close.
     * With host storage, only the delegate is told.
     */
    internal fun loadAccount(email: String?, scidToken: String, rememberMe: Boolean) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.loadAccount(email, scidToken, rememberMe)
            delegate?.loadAccount(email, scidToken, rememberMe)
            closeAllWindows()
        } else {
            delegate?.loadAccount(email, scidToken, rememberMe)
        }
    }

    /**
     * Returns false and starts nothing when background running is disabled. Otherwise any earlier
     * timer is cancelled and replaced. The delay comes from the `BACKGROUND_TIMEOUT` key, or 5 *
     * 60 * 1000 = 300000 when that key is absent, and the handler then runs on the UI.
     */
    fun requestBackgroundTimeout(): Boolean {
        if (isRunInBackgroundEnabled) {
            backgroundTimeout?.cancel()
            backgroundTimeout = ofDelay(getRemoteConfigurationLongOrNull(RemoteConfigurationKey.BACKGROUND_TIMEOUT)
                    ?: 5 * 60 * 1000L)
                    .successUi(SupercellIdRequestBackgroundTimeout)
            return true
        }
        return false
    }

    /**
     * An account is dropped from the shared list if its `supercellId` equals `scid`, or if it has
     * a non-null email equal to `email`. A null email never matches on email.
     */
    internal fun forgetAccount(scid: String, email: String? = null) {
        // Keep only remembered accounts other than the one being forgotten
        sharedServices.sharedAccountStorage.saveAccounts(accounts.filter { it.rememberMe && !(it.supercellId == scid || it.email != null && it.email == email) })
        // The forgotten account is then removed from the active storage as well.
        accountStorage.forgetAccount(scid, email)
    }

    internal fun forgetAccountWithScidToken(scidToken: String) {
        // Uses the first account holding this SCID token; with no match, nothing is forgotten.
        accounts.find { it.scidToken == scidToken }?.let { account ->
            forgetAccount(account.supercellId, account.email)
        }
    }

    internal val pendingLogin: IdLoginDetails? get() {
        return accountStorage.pendingLogin?.let {
            // An empty stored email is turned into null by `nullIfEmpty`; `pendingRegistration`
            // does the same.
            it.copy(email = nullIfEmpty(it.email))
        }
    }

    internal fun setPendingLoginWithEmail(email: String, rememberMe: Boolean) {
        accountStorage.setPendingLoginWithEmail(email, rememberMe)
    }

    internal fun clearPendingLogin() {
        accountStorage.clearPendingLogin()
    }

    internal val pendingRegistration: IdPendingRegistration?
        get() {
            return accountStorage.pendingRegistration?.let {
                it.copy(email = nullIfEmpty(it.email))
            }
        }

    internal fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean) {
        accountStorage.setPendingRegistrationWithEmail(email, acceptMarketing)
    }

    internal fun clearPendingRegistration() {
        accountStorage.clearPendingRegistration()
    }

    internal fun setPendingEmailChange(changeEmailDetails: IdChangeEmailDetails) {
        // Pending email changes and account-protection details live in the shared services'
        // `itemStorage`, not in the active account storage, so host storage does not hold them.
        sharedServices.itemStorage.setPendingEmailChange(changeEmailDetails)
    }

    internal fun clearPendingEmailChange() {
        sharedServices.itemStorage.clearPendingEmailChange()
    }

    internal val pendingEmailChange: IdChangeEmailDetails? get() {
        return sharedServices.itemStorage.getPendingEmailChange()
    }

    internal fun setPendingAccountProtectionModification(details: IdEnableAccountProtectionDetails) {
        sharedServices.itemStorage.setPendingAccountProtectionModification(details)
    }

    internal fun clearPendingAccountProtectionModification() {
        sharedServices.itemStorage.clearPendingAccountProtectionModification()
    }

    internal val pendingAccountProtectionModification: IdEnableAccountProtectionDetails? get() {
        return sharedServices.itemStorage.getPendingAccountProtectionModification()
    }

    internal fun setPendingAccountProtectionDeactivate(details: IdDeactivateAccountProtectionDetails) {
        sharedServices.itemStorage.setPendingAccountProtectionDeactivate(details)
    }

    internal fun clearPendingAccountProtectionDeactivate() {
        sharedServices.itemStorage.clearPendingAccountProtectionDeactivate()
    }

    internal val pendingAccountProtectionDeactivate: IdDeactivateAccountProtectionDetails? get() {
        return sharedServices.itemStorage.getPendingAccountProtectionDeactivate()
    }

    internal val isTutorialComplete: Boolean get() {
        // Reads from the active storage, which is host storage when one was supplied.
        return accountStorage.isTutorialComplete()
    }

    internal fun setTutorialComplete() {
        accountStorage.setTutorialComplete()
    }

    fun clearTutorialComplete() {
        // Always clears the internal persistent storage, even when host storage is in use.
        sharedServices.persistentAccountStorage.clearTutorialComplete()
    }

    internal fun isSelfHelpPortalAvailable(): Boolean {
        // Each delegate query here answers false when no delegate is set; `openSelfHelpPortal`
        // then does nothing.
        return delegate?.isSelfHelpPortalAvailable() ?: false
    }

    internal fun openSelfHelpPortal() {
        delegate?.openSelfHelpPortal()
    }

    internal fun consumeLink(url: String): Boolean {
        return delegate?.consumeLink(url) ?: false
    }

    internal fun isPersonalisedOffersEnabled(): Boolean {
        return delegate?.isPersonalisedOffersEnabled() ?: false
    }
}
