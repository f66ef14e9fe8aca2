/*
 * Keeps a local friends state (friends, sent and received invites, strangers, or an error) in step
 * with the social API and reports relationship changes to listeners. Reads go through getFriends,
 * which serves the stored lists while they are younger than localCacheLifetimeInMillis and
 * otherwise fetches through a promise cache that replaces the whole state. Each change runs an API
 * call and then passes a private Action to action, whose invoke maps the current state to the next
 * one. Accept and reject change the state before the request and then reconcile or roll back when
 * it settles. Changes also update the notification badge, the IdFriendsStorage that getProfileInfo
 * creates, and weakly held listeners, which are called through runInMainThread.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCache
import com.sellerex.id.util.fail
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.success
import com.sellerex.id.util.then

import java.util.Date
import java.util.WeakHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The state is Left with the loaded lists or Right with the last fetch error. It can also be null,
 * which ClearError produces from an error.
 */
internal class FriendsStorage : Storage<Either<IdFriends, NormalizedError>>() {

    /**
     * Only getProfileInfo sets this. Until then, every add and remove through it is skipped by the
     * safe calls.
     */
    private var idFriends: IdFriendsStorage? = null
    /**
     * Weak keys let a listener be garbage collected without unregistering. Only the keys are ever
     * read, and 0 is just a filler value.
     */
    private val publicProfileChangedListeners = WeakHashMap<PublicProfileChangedListener, Int>()
    var localCacheLifetimeInMillis: Long = 10_000

    /**
     * Start time of the last fetch in epoch milliseconds. Setting it to 0 marks the stored lists
     * as stale.
     */
    private var lastUpdate = 0L

    /**
     * Each fetch first turns a stored error into null, which keeps a loaded list visible.
     * lastUpdate is stamped when the request starts, not when it completes. The cache entry is
     * cleared once the request succeeds or fails.
     */
    private val getFriendsCache: PromiseCache<IdFriends> by lazy { PromiseCache { _ ->
        action(Action.ClearError)
        lastUpdate = System.currentTimeMillis()
        SupercellId.sharedServices.socialApi.getFriends().also {
            it success { friends ->
                action(Action.ResetTo(friends))
                if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
                    // When websocket presence is off, presences are rebuilt from the fetched
                    // friends. Friends without a presence are left out of the map.
                    SupercellId.sharedServices.presences.resetTo(
                        friends.friends
                            .mapNotNull { it.presence?.let { p -> it.account to p.asIdPresenceStatus } }
                            .toMap()
                    )
                }
                // The badge is set to an absolute count here, while the other paths add or
                // subtract from it.
                SupercellId.sharedServices.notificationBadge.setReceivedInvitesTo(friends.receivedInvites.size)
                getFriendsCache.clear()
            } fail {
                action(Action.SetError(NormalizedError.from(it)))
                getFriendsCache.clear()
            }
        }
    } }

    /**
     * The list is stale once more than the lifetime has passed since lastUpdate. For example, with
     * lifetime 10000 and lastUpdate 1000, the check is false at 11000 (1000 > 1000) and true at
     * 11001.
     */
    private val shouldRefreshFromServer
        get() = System.currentTimeMillis() - localCacheLifetimeInMillis > lastUpdate

    /**
     * An error or null state has no left value, so it always fetches. A fresh Left list comes back
     * as an already completed Deferred with no request.
     */
    fun getFriends() : Deferred<IdFriends> {
        val left = state?.left
        return if (!shouldRefreshFromServer && left != null)
            CompletableDeferred(left)
        else
            getFriendsCache.get("")
    }

    /**
     * Maps the batch result for this one account: Left gives true, Right rethrows its exception,
     * and a missing entry throws ApiError("generic").
     */
    fun createRequest(account: IdSocialAccount, sourceUrl: String? = null): Deferred<Boolean> {
        return createRequests(listOf(account), sourceUrl) then {
            when (val result = it[account]) {
                is Either.Left -> true
                is Either.Right -> throw result.value
                else -> throw ApiError("generic")
            }
        }
    }

    /**
     * The local lists are not edited here. The cache is expired so the next getFriends refetches,
     * and only accounts whose result is Left are reported as RequestSent, dated now.
     */
    fun createRequests(accounts: List<IdSocialAccount>, sourceUrl: String? = null): Deferred<Map<IdSocialAccount, Either<Boolean, Exception>>> {
        return SupercellId.sharedServices.socialApi.createFriendRequest(accounts, sourceUrl).also {
            it success {
                expireCache()
                updatePublicProfiles(
                    accounts = it.filter { (_, v) -> v.left != null }.keys.toList(),
                    relationship = IdRelationshipStatus.Acquaintance.RequestSent(Date())
                )
            }
        }
    }

    /**
     * On success the account is dropped from every list and reported as Strangers. The badge is
     * left unchanged.
     */
    fun cancelRequest(account: IdSocialAccount): Deferred<Boolean> {
        return SupercellId.sharedServices.socialApi.cancelFriendRequest(account).also {
            it success {
                action(Action.Remove(account))
                updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
            }
        }
    }

    /**
     * Uses the same per-account mapping as createRequest, but returns the accepted profile instead
     * of true.
     */
    fun acceptRequest(account: IdSocialAccount): Deferred<IdPublicProfile> {
        return acceptRequests(listOf(account)) then {
            when (val result = it[account]) {
                is Either.Left -> result.value
                is Either.Right -> throw result.value
                else -> throw ApiError("generic")
            }
        }
    }

    /**
     * For example, with receivedInvites [A, B], accepting both first moves A and B into friends.
     * If A succeeds and B fails, AcceptRequests drops both from friends, appends A's server
     * profile, and returns B to receivedInvites.
     */
    fun acceptRequests(accounts: List<IdSocialAccount>): Deferred<Map<IdSocialAccount, Either<IdPublicProfile, Exception>>> {
        //optimistically change state
        action(Action.LocalAcceptRequests(accounts))

        return SupercellId.sharedServices.socialApi.acceptFriendRequest(accounts).also {
            it success {
                val succeededProfiles = it.values.mapNotNull { if (it is Either.Left) it.value else null }
                // Every key whose value is not Left counts as failed, which includes Right
                // results.
                val failedRequests = it.filter { (_, v) -> v !is Either.Left }.keys.toList()

                action(Action.AcceptRequests(succeededProfiles, failedRequests))
                // Decrements the badge by the number of successful accepts only.
                SupercellId.sharedServices.notificationBadge.addReceivedInvites(-succeededProfiles.size)

                // Only accepted profiles that have a connected system for the configured game go
                // into IdFriendsStorage. An empty result skips the add.
                succeededProfiles.mapNotNull {
                    if (it.connectedSystems.any { it.game == SupercellId.sharedServices.configuration.game })
                        IdFriend(
                            account = it.account,
                            name = it.name ?: "",
                            image = it.image
                        )
                    else
                        null
                }.takeIf { it.isNotEmpty() }?.let { idFriends?.add(it) }

                updatePublicProfiles(succeededProfiles)
            } fail {
                // If the whole call fails, every account in the batch is treated as failed, which
                // moves all of them back from friends to receivedInvites.
                action(Action.AcceptRequests(emptyList(), accounts))
            }
        }
    }

    /**
     * The invite first moves to strangers. On success, Remove deletes it from every list and the
     * badge drops by one.
     */
    fun rejectRequest(account: IdSocialAccount): Deferred<Boolean> {
        //optimistically change state
        action(Action.LocalRejectRequests(listOf(account)))

        return SupercellId.sharedServices.socialApi.rejectFriendRequest(account).also {
            it success {
                action(Action.Remove(account))
                SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)
                updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
            } fail {
                // Moves the account back from strangers to the end of receivedInvites, so its
                // original position is not kept.
                action(Action.RollBackRejectRequests(listOf(account)))
            }
        }
    }

    /**
     * On success the friend is removed from the state and from IdFriendsStorage, and reported as
     * Strangers.
     */
    fun removeFriend(account: IdSocialAccount): Deferred<Boolean> {
        return SupercellId.sharedServices.socialApi.removeFriend(account).also {
            it success {
                action(Action.Remove(account))
                idFriends?.remove(account)
                updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
            }
        }
    }

    /**
     * Each call replaces the previous IdFriendsStorage. Later add and remove calls reach only the
     * newest onChanges callback.
     */
    fun getProfileInfo(onChanges: (List<IdFriend>) -> Unit): Deferred<IdProfileInfo> {
        idFriends =
            IdFriendsStorage(onChanges)
        return idFriends!!.getProfileInfo()
    }

    /**
     * Records an incoming request without an API call. The request replaces any earlier invite
     * from the same account, increments the badge, and is reported as RequestReceived, dated now.
     */
    fun friendRequestCreated(account: IdSocialAccount, name: String?, image: ProfileImage) {
        action(Action.RequestCreated(account, name, image))
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(1)
        updatePublicProfiles(listOf(account), IdRelationshipStatus.Acquaintance.RequestReceived(Date()))
    }

    /**
     * The state changes only if the account is among sentInvites. IdFriendsStorage and the
     * listeners are updated either way.
     */
    fun friendRequestAccepted(idFriend: IdFriend) {
        action(Action.RequestAccepted(idFriend.account))
        idFriends?.add(listOf(idFriend))
        updatePublicProfiles(listOf(idFriend.account), IdRelationshipStatus.Acquaintance.Friends(Date()))
    }

    /**
     * Unlike friendRequestCancelled, this leaves the badge unchanged.
     */
    fun friendRequestRejected(account: IdSocialAccount) {
        action(Action.Remove(account))
        updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
    }

    /**
     * Removes the account and decrements the badge by one.
     */
    fun friendRequestCancelled(account: IdSocialAccount) {
        action(Action.Remove(account))
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)
        updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
    }

    /**
     * Follows the same steps as a successful removeFriend, but without an API call.
     */
    fun friendRemoved(account: IdSocialAccount) {
        action(Action.Remove(account))
        idFriends?.remove(account)
        updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
    }

    /**
     * When websocket presence is off, the fetched profile's presence is pushed into presences.
     * Listeners receive the full profile.
     */
    fun getProfile(account: IdSocialAccount): Deferred<IdPublicProfile> =
        SupercellId.sharedServices.socialApi.getProfile(account) success {
            if(!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
                SupercellId.sharedServices.presences.update(it.account, it.presence?.asIdPresenceStatus)
            }
            updatePublicProfiles(listOf(it))
        }

    /**
     * Follows the same steps as getProfile, but looks the profile up by profileId.
     */
    fun getProfileWithProfileId(profileId: String): Deferred<IdPublicProfile> =
        SupercellId.sharedServices.socialApi.getProfileWithProfileId(profileId) success {
            if(!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
                SupercellId.sharedServices.presences.update(it.account, it.presence?.asIdPresenceStatus)
            }
            updatePublicProfiles(listOf(it))
        }

    /**
     * Adding the same listener again only rewrites its entry, so it is still called once per
     * change.
     */
    fun addPublicProfileChangedListener(listener: PublicProfileChangedListener) {
        synchronized(publicProfileChangedListeners) {
            publicProfileChangedListeners.put(listener, 0)
        }
    }

    /**
     * Every listener is called once per account, all with the same relationship.
     */
    private fun updatePublicProfiles(accounts: List<IdSocialAccount>, relationship: IdRelationshipStatus) {
        runInMainThread {
            // The keys are copied under the lock and called outside it. This way a listener that
            // registers during a callback does not change the map being iterated.
            synchronized(publicProfileChangedListeners) { publicProfileChangedListeners.keys.toList() }.forEach { listener ->
                accounts.forEach { account ->
                    listener.publicProfileChanged(account, relationship)
                }
            }
        }
    }

    /**
     * Passes each full profile to every listener.
     */
    private fun updatePublicProfiles(profiles: List<IdPublicProfile>) {
        runInMainThread {
            synchronized(publicProfileChangedListeners) { publicProfileChangedListeners.keys.toList() }.forEach { listener ->
                profiles.forEach { profile ->
                    listener.publicProfileChanged(profile)
                }
            }
        }
    }

    /**
     * Makes shouldRefreshFromServer true as long as the current time exceeds
     * localCacheLifetimeInMillis.
     */
    private fun expireCache() {
        lastUpdate = 0L
    }

    /**
     * Each invoke returns the next state from the current one. All list edits build new lists
     * through copy and leave currentState unchanged, and any state without a left value is
     * returned as it is.
     */
    private sealed class Action : Actionable<Either<IdFriends, NormalizedError>> {

        data class ResetTo(val friends: IdFriends) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? =
                Either.Left(friends)
        }

        data class SetError(val exception: NormalizedError) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? =
                Either.Right(exception)
        }

        /**
         * Only an error state becomes null, and a loaded Left state is kept as it is.
         */
        object ClearError : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?) =
                when (currentState) {
                    is Either.Right -> null
                    else -> currentState
                }
        }

        /**
         * Filters the account out of all four lists, so it works whatever list the account is in.
         */
        data class Remove(val account: IdSocialAccount) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? =
                if (currentState?.left != null)
                    Either.Left(currentState.left!!.copy(
                        friends = currentState.left!!.friends.filter { it.account != account },
                        sentInvites = currentState.left!!.sentInvites.filter { it.account != account },
                        receivedInvites = currentState.left!!.receivedInvites.filter { it.account != account },
                        strangers = currentState.left!!.strangers.filter { it.account != account }
                    ))
                else
                    currentState
        }

        /**
         * profiles are the server's accepted results and failedRequests are accounts to undo.
         * Failed accounts are read back from the current friends, where LocalAcceptRequests placed
         * them, and appended to receivedInvites.
         */
        data class AcceptRequests(val profiles: List<IdPublicProfile>, val failedRequests: List<IdSocialAccount>) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? =
                if ((profiles.isEmpty() && failedRequests.isEmpty()) || currentState?.left == null)
                    currentState
                else {
                    val profileAccounts = profiles.map { it.account }.toHashSet()

                    Either.Left(currentState.left!!.copy(
                        friends = currentState.left!!.friends.filter { it.account !in profileAccounts && it.account !in failedRequests } + profiles.map { IdFriendInfo(it) },
                        receivedInvites = currentState.left!!.receivedInvites.filter { it.account !in profileAccounts } + currentState.left!!.friends.filter { it.account in failedRequests }
                    ))
                }
        }

        /**
         * Invites are copied into friends unchanged and removed from receivedInvites. Accounts
         * that have no received invite are ignored.
         */
        data class LocalAcceptRequests(val accounts: List<IdSocialAccount>) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                if (currentState?.left == null)
                    return currentState

                val acceptedAccounts = accounts.toHashSet()
                if(acceptedAccounts.isEmpty())
                    return currentState

                return Either.Left(
                    currentState.left!!.copy(
                        friends = currentState.left!!.friends +
                            currentState.left!!.receivedInvites.filter { it.account in acceptedAccounts },

                        receivedInvites = currentState.left!!.receivedInvites.filter { it.account !in acceptedAccounts }
                    ))
            }
        }

        /**
         * Any existing invite from the account is filtered out before the new one is appended, so
         * a repeated request does not duplicate it.
         */
        data class RequestCreated(val account: IdSocialAccount, val name: String?, val image: ProfileImage) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? =
                if (currentState?.left != null) {
                    Either.Left(currentState.left!!.copy(
                        receivedInvites = currentState.left!!.receivedInvites.filter { it.account != account } +
                            IdFriendInfo(
                                account,
                                name,
                                image,
                                null,
                                IdRelationshipStatus.Acquaintance.RequestReceived(Date()),
                                0,
                                false,
                                emptyList()
                            )))
                } else
                    currentState
        }

        /**
         * The sent invite is copied with a Friends status dated now and moved to friends. An
         * account missing from sentInvites leaves the state unchanged.
         */
        data class RequestAccepted(val account: IdSocialAccount) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? =
                if (currentState?.left != null) {
                    val sentInvite = currentState.left!!.sentInvites.find { it.account == account }
                    sentInvite?.let {
                        Either.Left(currentState.left!!.copy(
                            friends = currentState.left!!.friends + sentInvite.copy(
                                relationship = IdRelationshipStatus.Acquaintance.Friends(Date())
                            ),
                            sentInvites = currentState.left!!.sentInvites.filter { it.account != account }
                        ))
                    } ?: currentState
                } else
                    currentState
        }

        /**
         * Matching received invites are appended to strangers and filtered out of receivedInvites.
         */
        data class LocalRejectRequests(val accounts: List<IdSocialAccount>) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?) : Either<IdFriends, NormalizedError>? {
                if (currentState?.left == null)
                    return currentState

                val rejectedAccounts = accounts.toHashSet()
                if(rejectedAccounts.isEmpty())
                    return currentState

                return Either.Left(
                    currentState.left!!.copy(
                        receivedInvites = currentState.left!!.receivedInvites.filter { it.account !in rejectedAccounts },
                        strangers =  currentState.left!!.strangers + currentState.left!!.receivedInvites.filter { it.account in rejectedAccounts }
                    ))
            }
        }

        /**
         * Any stranger whose account is in the list moves back to receivedInvites, whether or not
         * LocalRejectRequests put it there.
         */
        data class RollBackRejectRequests(val accounts: List<IdSocialAccount>) : Action() {
            override fun invoke(currentState: Either<IdFriends, NormalizedError>?) : Either<IdFriends, NormalizedError>? {
                if (currentState?.left == null)
                    return currentState

                val rejectedAccounts = accounts.toHashSet()
                if(rejectedAccounts.isEmpty())
                    return currentState

                return Either.Left(
                    currentState.left!!.copy(
                        receivedInvites = currentState.left!!.receivedInvites + currentState.left!!.strangers.filter { it.account in rejectedAccounts },
                        strangers =  currentState.left!!.strangers.filter { it.account !in rejectedAccounts }
                    ))
            }
        }
    }

    /**
     * The first method receives a whole fetched or accepted profile. The second receives only an
     * account and its new relationship.
     */
    interface PublicProfileChangedListener {
        fun publicProfileChanged(profile: IdPublicProfile)
        fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus)
    }
}
