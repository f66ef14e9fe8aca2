/*
 * Wraps the social service's HTTP endpoints for profiles, profile images, friends, play invites,
 * reports and chat. Each method posts to an endpoint under the versioned base URL, passes the
 * reply through handleResponse or handleResponseData, and then maps the JSON into a model or a
 * plain success value. The bulk friend and profile calls split their accounts into chunks sized
 * from remote configuration and send one request per chunk. The friend variants merge per-account
 * outcomes, so a failed chunk only marks its own accounts as failed. The credentials come from the
 * companion's bearer() and from gameAccountToken; both are set at construction and replaced
 * together by update, and getProfileInfo compares the two.
 */
package com.sellerex.id.api

import android.graphics.Bitmap
import android.util.Base64
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAppAccount
import com.sellerex.id.model.IdChatMessages
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdProfileImageComplete
import com.sellerex.id.model.IdProfileImageStatus
import com.sellerex.id.model.IdProfileImageUpload
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.all
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.mapOfValueNotNull
import com.sellerex.id.util.onCancel
import com.sellerex.id.util.then
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.sequences.asSequence
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

/**
 * The base URL always gets "/v3" appended, and the bearer comes from the companion's bearer(), so
 * an account without a scid token can still authenticate through the game account token.
 */
internal open class SocialApiClient(url: String, account: IdAccount?, config: IdConfiguration) :
    BaseApiClient("$url/$API_VERSION", bearer(account, config)) {
    /**
     * An empty token is stored as null, so getProfileInfo only has to test for null to know there
     * is no token.
     */
    private var gameAccountToken: String? = config.gameAccountToken.ifEmpty { null }

    /**
     * Rebuilds the base URL, the bearer and the game token exactly as the constructor does. Until
     * this is called after an account or configuration change, requests keep using the previous
     * values.
     */
    fun update(url: String, account: IdAccount?, config: IdConfiguration) {
        this.updateInternal("$url/$API_VERSION", bearer(account, config))
        this.gameAccountToken = config.gameAccountToken.ifEmpty { null }
    }

    fun getProfile(): Deferred<IdProfile> {
        return post("profile.get")
            .then(::handleResponseData)
            .then(::IdProfile)
    }

    /**
     * Null arguments are handed to mapOfValueNotNull as null values, and booleans are sent as the
     * strings "true" or "false".
     */
    fun setProfile(
        name: String? = null,
        avatarImage: String? = null,
        forcedOfflineStatus: Boolean? = null,
        blockIncomingFriendRequests: Boolean? = null,
    ): Deferred<IdSetProfileResponse> {
        val parameters = mapOfValueNotNull(
            "name" to name,
            "avatarImage" to avatarImage,
            "forcedOfflineStatus" to forcedOfflineStatus?.toString(),
            "blockIncomingFriendRequests" to blockIncomingFriendRequests?.toString())

        // Uses the warnings-aware handler, and SetProfileResponseMapper turns the resulting data
        // into the response model.
        return post("profile.set", parameters)
            .then(::handleResponseDataWithWarnings)
            .then(SetProfileResponseMapper)
    }

    /**
     * The bitmap is sent inline as a Base64 JSON field, not as a multipart file.
     */
    fun uploadProfileImage(image: Bitmap): Deferred<IdProfileImageUpload> {
        // use closes the in-memory stream once the bytes are copied out, and the compression
        // quality is 80 on the 0–100 JPEG scale.
        val imageData: ByteArray = ByteArrayOutputStream().use {
            image.compress(Bitmap.CompressFormat.JPEG, 80, it)
            it.toByteArray()
        }

        // NO_WRAP keeps the Base64 text on one line, with no newline every 76 characters.
        val stringFile = Base64.encodeToString(imageData, Base64.NO_WRAP)
        val parameters = mapOf("image" to stringFile)
        val request = post("profile-image.upload", parameters, null)
        // The chained deferred is a different object from the request, so onCancel forwards
        // cancellation to stop the underlying call.
        return request
            .then(::handleResponseData)
            .then(::IdProfileImageUpload)
            .onCancel { request.cancel() }
    }

    fun getProfileImageUploadStatus(imageId: String): Deferred<IdProfileImageStatus> {
        val parameters = mapOf("imageId" to imageId)
        val request = post("profile-image.status", parameters, null)
        return request
            .then(::handleResponseData)
            .then(::IdProfileImageStatus)
            .onCancel { request.cancel() }
    }

    /**
     * Sends accept as the string "true" or "false", and cancellation is forwarded to the request
     * as in the upload.
     */
    fun completeProfileImageUpload(imageId: String, accept: Boolean): Deferred<IdProfileImageComplete> {
        val parameters = mapOf(
            "imageId" to imageId,
            "accept" to accept.toString()
        )
        val request = post("profile-image.complete", parameters, null)
        return request
            .then(::handleResponseData)
            .then(::IdProfileImageComplete)
            .onCancel { request.cancel() }
    }

    /**
     * Resolves to the same name that was passed in, and only does so when handleResponse accepts
     * the reply; a rejected name surfaces as a failed deferred.
     */
    fun validateProfile(name: String): Deferred<String> {
        val parameters = mapOf(
            "name" to name
        )

        return this.post("profile.validate", parameters)
            .then(::handleResponse)
            .then { name }
    }

    /**
     * GetFriendsArray pulls the friends array out of the data, and ParseFriends builds IdFriends
     * from it through the companion's factory.
     */
    fun getFriends(): Deferred<IdFriends> {
        return post("friends.list")
            .then(::handleResponseData)
            .then(GetFriendsArray)
            .then(ParseFriends(IdFriends.Companion))
    }

    /**
     * Sends whichever identifier the account carries: its scid, or the app account together with
     * its app name. The result is true on success, and errors come through the deferred.
     */
    private fun simplePostScid(account: IdSocialAccount, endpoint: String): Deferred<Boolean> {
        val accountAppAccount = account.appAccount

        return this.post(
            endpoint,
            mapOfValueNotNull(
                "scid" to account.scid,
                "appAccount" to accountAppAccount?.account,
                "app" to accountAppAccount?.app?.app
            )
        )
            .then(::handleResponse)
            .then { true }
    }

    fun cancelFriendRequest(account: IdSocialAccount): Deferred<Boolean> {
        return this.simplePostScid(account, "friends.cancelRequest")
    }

    fun rejectFriendRequest(account: IdSocialAccount): Deferred<Boolean> {
        return this.simplePostScid(account, "friends.rejectRequest")
    }

    fun removeFriend(account: IdSocialAccount): Deferred<Boolean> {
        return this.simplePostScid(account, "friends.remove")
    }

    /**
     * Sends at most maxChunkSize accounts per request. For example, 120 accounts with the default
     * limit give chunks of 50, 50 and 20, which means three requests, whose maps are merged into
     * one result.
     */
    fun createFriendRequest(allAccounts: List<IdSocialAccount>, sourceUrl: String?): Deferred<Map<IdSocialAccount, Either<Boolean, Exception>>> {
        // max(1, …) keeps the chunk size positive, because chunked throws for a size of zero or
        // less, for instance when the remote value is 0.
        val maxChunkSize = max(1, SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50)
        // An empty identifier list becomes null instead of "[]".
        val allDeferredFailable = allAccounts.chunked(maxChunkSize).map { v ->
            val allScids = v
                .mapNotNull { it.scid }
                .let { if (it.isEmpty()) null else JSONArray(it).toString() }
            // Only app accounts belonging to the configured app are sent. When the request
            // succeeds, the other accounts get no entry in the result.
            val allAppAccounts = v
                .mapNotNull { it.appAccount }
                .filter { it.app == SupercellId.sharedServices.configuration.app }
                .map { it.account }
                .let { if (it.isEmpty()) null else JSONArray(it).toString() }

            val parameters = mapOfValueNotNull(
                "scids" to allScids,
                "appAccounts" to allAppAccounts,
                "source" to sourceUrl
            )

            // The reply holds a "scids" object and an "appAccounts" object keyed by identifier.
            // Each entry is checked with handleResponse: a throw becomes Right(exception),
            // otherwise the entry becomes Left(true). A missing object contributes an empty map.
            this.post("friends.createRequest", parameters)
                .then(::handleResponseData)
                .then { o ->
                    val allScidResponses: Map<IdSocialAccount, Either<Boolean, Exception>> = o.optJSONObject("scids")?.let { obj ->
                        obj.keys().asSequence().map { key ->
                            IdSocialAccount.Scid(key) to try {
                                handleResponse(obj.getJSONObject(key))
                                Either.Left(true)
                            } catch (e: Exception) {
                                Either.Right(e)
                            }
                        }.toMap()
                    } ?: emptyMap()

                    // The response keys are plain account strings, so they are rebuilt with the
                    // configured app, which matches the filter applied when sending.
                    val allAppAccountResponses: Map<IdSocialAccount, Either<Boolean, Exception>> = o.optJSONObject("appAccounts")?.let { obj ->
                        obj.keys().asSequence().map { key ->
                            IdSocialAccount.AppAccount(
                                IdAppAccount(key, SupercellId.sharedServices.configuration.app)
                            ) to try {
                                handleResponse(obj.getJSONObject(key))
                                Either.Left(true)
                            } catch (e: Exception) {
                                Either.Right(e)
                            }
                        }.toMap()
                    } ?: emptyMap()

                    allScidResponses.plus(allAppAccountResponses)
                }
                .mapFail { v.associateWith { _ -> Either.Right(it) } }
        }

        // Merges the chunk maps in order, and for a repeated key the later chunk's entry wins.
        return all(allDeferredFailable).then { it.reduce { acc, m -> acc + m } }
    }

    /**
     * Unlike createFriendRequest, app accounts of any app are sent, as appAndAppAccount strings.
     * The response keys are turned back into accounts with IdAppAccount.parse.
     */
    fun acceptFriendRequest(allAccounts: List<IdSocialAccount>): Deferred<Map<IdSocialAccount, Either<IdPublicProfile, Exception>>> {
        val maxChunkSize = max(1, SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50)
        val allDeferredFailable = allAccounts.chunked(maxChunkSize).map { v ->
            val allScids = v
                .mapNotNull { it.scid }
                .let { if (it.isEmpty()) null else JSONArray(it).toString() }
            val allAppAccounts = v
                .mapNotNull { it.appAccount }
                .let { if (it.isEmpty()) null else JSONArray(it.map { a -> a.appAndAppAccount }).toString() }

            val parameters = mapOfValueNotNull(
                "scids" to allScids,
                "appAndAppAccounts" to allAppAccounts
            )

            this.post("friends.acceptRequest", parameters)
                .then(::handleResponseData)
                .then { o ->
                    val allScidResponses: Map<IdSocialAccount, Either<IdPublicProfile, Exception>> = o.optJSONObject("scids")?.let { obj ->
                        obj.keys().asSequence().map { key ->
                            IdSocialAccount.Scid(key) to try {
                                // handleResponse runs first, so an error entry throws before
                                // handleResponseData tries to build a profile from it.
                                handleResponse(obj.getJSONObject(key))
                                Either.Left(IdPublicProfile(handleResponseData(obj.getJSONObject(key))))
                            } catch (e: Exception) {
                                Either.Right(e)
                            }
                        }.toMap()
                    } ?: emptyMap()

                    val accountAppAccountResponses: Map<IdSocialAccount, Either<IdPublicProfile, Exception>> = o.optJSONObject("appAccounts")?.let { obj ->
                        obj.keys().asSequence().map { key ->
                            IdSocialAccount.AppAccount(
                                IdAppAccount.parse(key)
                            ) to try {
                                handleResponse(obj.getJSONObject(key))
                                Either.Left(IdPublicProfile(handleResponseData(obj.getJSONObject(key))))
                            } catch (e: Exception) {
                                Either.Right(e)
                            }
                        }.toMap()
                    } ?: emptyMap()

                    allScidResponses.plus(accountAppAccountResponses)
                }
                .mapFail { v.associateWith { _ -> Either.Right(it) } }
        }

        return all(allDeferredFailable).then { it.reduce { acc, m -> acc + m } }
    }

    fun reportName(scid: String, name: String): Deferred<Boolean> {
        val parameters = mapOf(
            "scid" to scid,
            "name" to name
        )

        return this.post("profile.report", parameters)
            .then(::handleResponse)
            .then { true }
    }

    fun reportImage(scid: String, imageURL: String): Deferred<Boolean> {
        val parameters = mapOf(
            "scid" to scid,
            "imageURL" to imageURL
        )

        return this.post("profile-image.report", parameters)
            .then(::handleResponse)
            .then { true }
    }

    /**
     * Uses the same chunk limit key as the other friend bulk calls, and inviteType and
     * invitePayload are repeated in every chunk's request.
     */
    fun inviteFriendsToPlay(allAccounts: List<IdSocialAccount>, type: String, payload: String): Deferred<Map<IdSocialAccount, Either<Boolean, Exception>>> {
        val maxChunkSize = max(1, SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50)
        val allDeferredFailable: List<Deferred<Map<IdSocialAccount, Either<Boolean, Exception>>>> = allAccounts.chunked(maxChunkSize).map { v ->
            val allScids = v
                .mapNotNull { it.scid }
                .let { if (it.isEmpty()) null else JSONArray(it).toString() }
            val allAppAccounts = v
                .mapNotNull { it.appAccount }
                .let { if (it.isEmpty()) null else JSONArray(it.map { a -> a.appAndAppAccount }).toString() }

            val parameters = mapOfValueNotNull(
                "scids" to allScids,
                "appAndAppAccounts" to allAppAccounts,
                "inviteType" to type,
                "invitePayload" to payload
            )

            this.post("friends.sendInviteToPlay", parameters)
                .then(::handleResponseData)
                .then { o ->
                    val allScidResponses: Map<IdSocialAccount, Either<Boolean, Exception>> = o.optJSONObject("scids")?.let { obj ->
                        obj.keys().asSequence().map { key ->
                            IdSocialAccount.Scid(key) to try {
                                handleResponse(obj.getJSONObject(key))
                                Either.Left(true)
                            } catch (e: Exception) {
                                Either.Right(e)
                            }
                        }.toMap()
                    } ?: emptyMap()

                    // Keys are parsed with IdAppAccount.parse, as in acceptFriendRequest, and each
                    // successful entry yields true.
                    val accountAppAccountResponses: Map<IdSocialAccount, Either<Boolean, Exception>> = o.optJSONObject("appAccounts")?.let { obj ->
                        obj.keys().asSequence().map { key ->
                            IdSocialAccount.AppAccount(
                                IdAppAccount.parse(key)
                            ) to try {
                                handleResponse(obj.getJSONObject(key))
                                Either.Left(true)
                            } catch (e: Exception) {
                                Either.Right(e)
                            }
                        }.toMap()
                    } ?: emptyMap()

                    allScidResponses.plus(accountAppAccountResponses)
                }
                .mapFail { v.associateWith { _ -> Either.Right(it) } }
        }

        return all(allDeferredFailable).then { it.reduce { acc, m -> acc + m } }
    }

    /**
     * Same parameter shape and result as simplePostScid, written out inline for this endpoint.
     */
    fun rejectInviteToPlay(account: IdSocialAccount): Deferred<Boolean> {
        val accountAppAccount = account.appAccount

        return this.post(
            "friends.rejectInviteToPlay",
            mapOfValueNotNull(
                "scid" to account.scid,
                "appAccount" to accountAppAccount?.account,
                "app" to accountAppAccount?.app?.app
            )
        )
            .then(::handleResponse)
            .then { true }
    }

    /**
     * Same endpoint as the parameterless getProfile, with the other account's identifier added,
     * and the reply is parsed as a public profile.
     */
    fun getProfile(account: IdSocialAccount): Deferred<IdPublicProfile> {
        val accountAppAccount = account.appAccount
        return this.post(
            "profile.get",
            mapOfValueNotNull(
                "scid" to account.scid,
                "appAccount" to accountAppAccount?.account,
                "app" to accountAppAccount?.app?.app
            )
        )
            .then(::handleResponseData)
            .then(::IdPublicProfile)
    }

    /**
     * An empty list returns an already completed deferred and sends no request. Otherwise profiles
     * are fetched in the "FULL" format and PublicProfilesParser combines the chunk arrays.
     */
    fun getProfiles(friends: List<IdFriendInfo>): Deferred<List<IdPublicProfile>> {
        if (friends.isEmpty()) {
            return CompletableDeferred(listOf())
        }

        return getProfilesList(friends.map { it.account }, "FULL", null, PublicProfilesParser)
    }

    /**
     * Looks up a profile by profileId through the same profile.get endpoint.
     */
    fun getProfileWithProfileId(profileId: String): Deferred<IdPublicProfile> {
        return post("profile.get",
            mapOf("profileId" to profileId)
        )
            .then(::handleResponseData)
            .then(::IdPublicProfile)
    }

    /**
     * Lists another account's friends and parses them into IdFriendInfo entries, not the IdFriends
     * model of the parameterless overload.
     */
    fun getFriends(account: IdSocialAccount): Deferred<List<IdFriendInfo>> {
        val accountAppAccount = account.appAccount
        return this.post(
            "friends.list",
            mapOfValueNotNull(
                "scid" to account.scid,
                "appAccount" to accountAppAccount?.account,
                "app" to accountAppAccount?.app?.app
            )
        )
            .then(::handleResponseData)
            .then(GetFriendsArray)
            .then(ParseFriendInfoList(IdFriendInfo.Companion))
    }

    /**
     * No format is sent, and MergeIngameFriends receives the original list so it can pair the
     * returned profiles with the caller's in-game friends.
     */
    fun getIngameFriends(ingameFriends: List<IdIngameFriend>): Deferred<List<IdIngameFriendInfo>> {
        if (ingameFriends.isEmpty()) {
            return CompletableDeferred(listOf())
        }

        return getProfilesList(ingameFriends.map { it.account }, null, null, MergeIngameFriends(ingameFriends))
    }

    /**
     * The chunk size comes from PROFILES_LIST_LIMIT, defaulting to 50 with a minimum of 1. Each
     * chunk yields one JSONArray through ProfilesArrayExtractor, and the transformer receives the
     * list of those arrays. Both callers pass a null overrideBearer.
     */
    private fun <T> getProfilesList(allAccounts: List<IdSocialAccount>, format: String?, overrideBearer: String?, transformer: (List<JSONArray>) -> T): Deferred<T> {
        val maxChunkSize = max(1, SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.PROFILES_LIST_LIMIT)?.toInt() ?: 50)
        val allDeferredFailable = allAccounts.chunked(maxChunkSize).map { v ->
            val scids = v.mapNotNull { it.scid }
            val appAccounts = v.mapNotNull { it.appAccount }

            val allScids = scids
                .let { if (scids.isEmpty()) null else JSONArray(it).toString() }
            val allAppAccounts = appAccounts
                .let { if (appAccounts.isEmpty()) null else JSONArray(it.map { a -> a.appAndAppAccount }).toString() }

            val parameters = mapOfValueNotNull(
                "scids" to allScids,
                "appAndAppAccounts" to allAppAccounts,
                "format" to format
            )

            this.post("profiles.list", parameters, overrideBearer = overrideBearer)
                .then(::handleResponseData)
                .then(ProfilesArrayExtractor)
        }

        // There is no mapFail here, so a chunk's failure is not converted into per-account results
        // the way the friend bulk calls do it.
        return all(allDeferredFailable).then(transformer)
    }

    /**
     * Posts session.init and sends applicationAccountToken only when a game token exists and
     * differs from the current bearer. In guest mode without a scid token, bearer() has already
     * picked the game token, so no parameters are sent.
     */
    fun getProfileInfo(): Deferred<IdProfileInfo> {
        return post(
            "session.init", this.gameAccountToken?.let { gat ->
                if (gat == this.bearer) {
                    null
                } else {
                    gat
                }
            }?.let {
                mapOf("applicationAccountToken" to it)
            }
        )
            .then(::handleResponseData)
            .then(::IdProfileInfo)
    }

    /**
     * Fetches the messages of one chat feed; note that the endpoint path contains a slash.
     */
    fun getChatMessages(feedId: String): Deferred<IdChatMessages> {
        val parameters = mapOf(
            "feedId" to feedId
        )

        return this.post("chat/feed.messages", parameters)
            .then(::handleResponseData)
            .then(::IdChatMessages)
    }

    /**
     * Resolves to true once handleResponse accepts the reply.
     */
    fun sendChatMessage(message: String, feedId: String): Deferred<Boolean> {
        val parameters = mapOf(
            "feedId" to feedId,
            "message" to message
        )

        return this.post("chat/feed.send", parameters)
            .then(::handleResponse)
            .then { true }
    }

    companion object {
        /**
         * Appended to every base URL, in both the constructor and update.
         */
        const val API_VERSION = "v3"

        /**
         * Prefers a non-empty scid token. Otherwise it uses the game account token, but only when
         * guest accounts are enabled and the token is non-empty; else it returns null. For
         * example, no scid token plus guest mode off gives null even if a game token is set.
         */
        fun bearer(account: IdAccount?, config: IdConfiguration): String? {
            return account?.scidToken?.ifEmpty { null }
                ?: config.gameAccountToken.let {
                    when {
                        config.guestAccountEnabled && it.isNotEmpty() -> it
                        else -> null
                    }
                }
        }
    }
}
