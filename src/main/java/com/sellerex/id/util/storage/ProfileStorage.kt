/*
 * Keeps the signed-in user's profile as ProfileData, a server or persisted base combined with
 * optimistic local edits. It also caches other users' shared profiles in memory and in a shared
 * preferences file keyed by their ids. Writes follow one pattern: apply a local edit through
 * action, call the social API, then reset from the server on success or roll the edit back on
 * failure. onStateChanged saves the base whenever the server profile changes, and construction
 * starts loading the saved profile inside task. Image uploads are polled until review leaves its
 * pending states, and cancellation is passed down to the pending requests.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.api.SharedProfile
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.ProfileImage
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdProfileImageStatus
import com.sellerex.id.model.IdProfileImageUpload
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.fail
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.onCancel
import com.sellerex.id.util.success
import com.sellerex.id.util.task
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Returns null when the account has no scid, so callers using mapNotNull skip such profiles.
 */
private fun IdProfile.toSharedProfile() = account.scid?.let { scid ->
    SharedProfile(
        scid,
        name,
        email,
        ProfileImage.create(avatarString = avatarImage, url = imageURL),
        connectedSystems
    )
}

/**
 * Stores the user's profile for quick access.
 * Also caches profile data of other users' if needed.
 */
internal class ProfileStorage(val context: Context, val supercellId: String?) :
    Storage<ProfileData>() {

    companion object {
        const val ID_PROFILES_SHARED_PREF = "IdProfiles"

        // for other users' profiles ONLY
        private val cachedProfiles = ConcurrentHashMap<String, SharedProfile>()

        /**
         * Reads each id from the preferences file, skipping missing keys and invalid JSON, then
         * appends in-memory entries. associateBy keeps the last element for a key and the memory
         * list comes second, so an id found in both resolves to the in-memory profile.
         */
        fun getCachedProfiles(context: Context, supercellIds: List<String>): Deferred<Map<String, SharedProfile>> {
            return task {
                val cachedProfilesFromPersistentStorage =
                    context.getSharedPreferences(ID_PROFILES_SHARED_PREF, Context.MODE_PRIVATE)?.let { sharedPrefs ->
                        supercellIds.mapNotNull { supercellId ->
                            try {
                                sharedPrefs.getString(supercellId, null)?.let { JSONObject(it) }?.let { idProfileJSON ->
                                    IdProfile(idProfileJSON).toSharedProfile()
                                }
                            } catch (e: JSONException) {
                                // return null if the JSON is invalid
                                null
                            }
                        }
                    } ?: emptyList()

                val cachedProfilesFromRam = supercellIds.mapNotNull { cachedProfiles[it] }

                val cachedSharedProfiles = cachedProfilesFromPersistentStorage + cachedProfilesFromRam

                cachedSharedProfiles.associateBy { it.scid }
            }
        }

        fun getSharedProfiles(accountTokens: List<String>): Deferred<Map<String, SharedProfile>> {
            // Each successful fetch is merged into the in-memory cache, overwriting entries with
            // the same ids, so later getCachedProfiles calls can return them.
            return SupercellId.sharedServices.accountApi.getSharedProfiles(accountTokens).success {
                cachedProfiles.putAll(it)
            }
        }

        /**
         * Also erases the signed-in user's saved profile, because saveToPersistentStorage writes
         * to this same file.
         */
        fun clearPersistentStorage(context: Context) {
            task {
                cachedProfiles.clear()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // deleteSharedPreferences is only available from API 24
                    context.deleteSharedPreferences(ID_PROFILES_SHARED_PREF)
                } else {
                    context.getSharedPreferences(ID_PROFILES_SHARED_PREF, Context.MODE_PRIVATE)
                        ?.edit()
                        ?.let { editor ->
                            editor.clear()
                            editor.apply()
                        }
                }
            }
        }
    }

    private sealed class Action : Actionable<ProfileData> {
        data class ResetFromPersistentStorage(val profile: IdProfile) : Action() {
            /**
             * Fills the state only while it is empty, so a persisted profile read later inside
             * task does not overwrite one already set from the server.
             */
            override fun invoke(currentState: ProfileData?): ProfileData? {
                return currentState ?: ProfileData.FromPersistentStorage(profile)
            }
        }

        data class ResetFromServer(val profile: IdProfile) : Action() {
            /**
             * Replaces everything, including any local override, so a server response discards
             * pending local edits.
             */
            override fun invoke(currentState: ProfileData?): ProfileData {
                return ProfileData.FromServer(profile)
            }
        }

        data class UpdateFromServer(val profileInfo: IdProfileInfo) : Action() {
            override fun invoke(currentState: ProfileData?): ProfileData {
                // This is the effective profile, so the fields kept from it come from the local
                // override when one exists. With no state, the lists default to empty, the
                // young-player flag to false and the rest to null. The result has no override.
                val profile = currentState?.profile
                return ProfileData.FromServer(
                    // Profile info from server only contains a few parts of profile data.
                    // Here we take the ones that are stored here
                    IdProfile(
                        profileInfo.account, profileInfo.name, profileInfo.nameChangeAllowed,
                        profileInfo.avatarImage, profileInfo.imageURL, profileInfo.imageId,
                        profileInfo.imageChangeAllowed, profileInfo.underReviewImageURL,
                        profileInfo.underReviewImageId, profileInfo.qrCodeURL,
                        profileInfo.universalLink, profileInfo.forcedOfflineStatus,
                        profileInfo.blockIncomingFriendRequests, profile?.availableSystems ?: listOf(),
                        profile?.connectedSystems ?: listOf(), profileInfo.supportTier,
                        profile?.hasYoungPlayerAccountsConnected ?: false, profile?.email, profile?.accountProtection,
                        profile?.conf
                    )
                )
            }
        }

        data class UpdateLocal(
            val name: String? = null,
            val avatarImage: String? = null,
            val imageUrl: String? = null,
            val imageId: String? = null,
            val underReviewImageUrl: String? = null,
            val underReviewImageId: String? = null,
            val forcedOfflineStatus: Boolean? = null,
            val blockIncomingFriendRequests: Boolean? = null
        ) : Action() {
            /**
             * A null parameter keeps the current value, so this action cannot set a field to null.
             * Edits build on the effective profile, so successive local edits stack, and with no
             * state the action does nothing.
             */
            override fun invoke(currentState: ProfileData?): ProfileData? {
                return currentState?.let { profileData ->
                    val profile = profileData.profile

                    profileData.setLocal(
                        profile.copy(
                            name = name ?: profile.name,
                            avatarImage = avatarImage ?: profile.avatarImage,
                            imageURL = imageUrl ?: profile.imageURL,
                            imageId = imageId ?: profile.imageId,
                            underReviewImageURL = underReviewImageUrl ?: profile.underReviewImageURL,
                            underReviewImageId = underReviewImageId ?: profile.underReviewImageId,
                            forcedOfflineStatus = forcedOfflineStatus ?: profile.forcedOfflineStatus,
                            blockIncomingFriendRequests = blockIncomingFriendRequests
                                ?: profile.blockIncomingFriendRequests
                        )
                    )
                }
            }
        }

        object RemoveUnderReviewImageUrlLocal : Action() {
            /**
             * Clears only the under-review URL in the override and leaves the under-review image
             * id as it was.
             */
            override fun invoke(currentState: ProfileData?): ProfileData? {
                return currentState?.let { profileData ->
                    val profile = profileData.profile

                    profileData.setLocal(
                        profile.copy(
                            underReviewImageURL = null
                        )
                    )
                }
            }
        }

        object RollbackLocal : Action() {
            override fun invoke(currentState: ProfileData?): ProfileData? {
                // Dropping the override makes reads return the base profile again and discards
                // every pending local edit, not only the latest one.
                return currentState?.setLocal(null)
            }
        }
    }

    init {
        // Starts loading the saved profile at construction, so a cached profile can appear before
        // the first server fetch.
        loadFromPersistentStorage()
    }

    override fun onStateChanged(oldState: ProfileData?, newState: ProfileData?) {
        // The comparison is by content, because ProfileData and IdProfile are data classes. Local
        // edits keep profileFromServer the same, and persisted loads leave it null, so neither is
        // written back.
        if (oldState?.profileFromServer != newState?.profileFromServer) {
            val serverProfile = newState?.profileFromServer

            if (serverProfile != null) {
                saveToPersistentStorage(serverProfile)
            }
        }
    }

    fun getProfile(): Deferred<IdProfile> {
        return SupercellId.sharedServices.socialApi.getProfile().success { profile ->
            action(Action.ResetFromServer(profile))
            SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(profile.needsOnboarding)
        }
    }

    fun setProfile(
        name: String? = null,
        avatarImage: String? = null,
        forcedOfflineStatus: Boolean? = null,
        blockIncomingFriendRequests: Boolean? = null
    ): Deferred<IdSetProfileResponse> {
        // The edit becomes visible at once through the local override, before the server answers.
        action(
            Action.UpdateLocal(
                name = name,
                avatarImage = avatarImage,
                forcedOfflineStatus = forcedOfflineStatus,
                blockIncomingFriendRequests = blockIncomingFriendRequests
            )
        )

        return SupercellId.sharedServices.socialApi.setProfile(name, avatarImage, forcedOfflineStatus, blockIncomingFriendRequests)
            .success { response ->
                action(Action.ResetFromServer(response.profile))
                SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(response.profile.needsOnboarding)
            }.fail {
                // Rollback clears the whole override, so fields from other local edits still in
                // flight are lost too. The badge then follows the remaining profile, or false when
                // there is none.
                action(Action.RollbackLocal)
                SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(state?.profile?.needsOnboarding ?: false)
            }
    }

    private fun uploadProfileImage(image: Bitmap): Deferred<IdProfileImageUpload> {
        return SupercellId.sharedServices.socialApi.uploadProfileImage(image)
    }

    /**
     * Polls the status. While the image is SUBMITTED and processing is NONE or IN_REVIEW, it waits
     * the remote-configured rate (1000 ms if unset) and calls itself again; any other status ends
     * the chain. The inner deferreds exist only after their callbacks run, so they are kept in
     * vars that the onCancel handlers use to cancel whichever step is pending.
     */
    private fun getProfileImageUploadStatus(imageId: String): Deferred<IdProfileImageStatus> {
        var profileImageUploadStatusResponse: Deferred<IdProfileImageStatus>? = null
        val profileImageUploadStatus = SupercellId.sharedServices.socialApi.getProfileImageUploadStatus(imageId)

        return profileImageUploadStatus.thenAsync { imageStatus ->
            val statusResponse: Deferred<IdProfileImageStatus> = when {
                imageStatus.actionStatus == "SUBMITTED"
                    && (imageStatus.processingStatus == "NONE" || imageStatus.processingStatus == "IN_REVIEW") -> {
                    var recursiveCall: Deferred<IdProfileImageStatus>? = null
                    val statusRequestRate: Long = SupercellId.getRemoteConfigurationLongOrNull(
                        RemoteConfigurationKey.UPLOAD_STATUS_REFRESH_RATE
                    ) ?: 1000L

                    // poll again after a delay while the image is still being processed
                    ofDelay(statusRequestRate).thenAsync {
                        val nextStatus = getProfileImageUploadStatus(imageId)
                        recursiveCall = nextStatus
                        nextStatus
                    }.onCancel { e ->
                        recursiveCall?.cancel(e)
                    }
                }
                else -> CompletableDeferred(imageStatus)
            }
            profileImageUploadStatusResponse = statusResponse
            statusResponse
        }.onCancel {
            profileImageUploadStatusResponse?.cancel(it)
            profileImageUploadStatus.cancel(it)
        }
    }

    /**
     * Chains the upload and the polling, then maps the final processingStatus through
     * fromStatusString, which throws for a string it does not know.
     */
    fun uploadProfileImageAndWaitForStatusCompletion(image: Bitmap): Deferred<ProfileImageUploadResponse> {
        val deferred = uploadProfileImage(image)
        var profileImageUploadStatusResponse: Deferred<IdProfileImageStatus>? = null

        return deferred.thenAsync { profileImageUpload ->
            val statusResponse = getProfileImageUploadStatus(profileImageUpload.imageId)
            profileImageUploadStatusResponse = statusResponse
            statusResponse
        }.then check@{ profileImageStatus ->
            val status = ProfileImageUploadStatus.fromStatusString(profileImageStatus.processingStatus)
            return@check when {
                // REJECTED needs no URL, but OK or UNDER_REVIEW without a URL falls through to
                // ApiError("generic"); for example, OK with url null throws.
                status == ProfileImageUploadStatus.OK && profileImageStatus.url != null -> {
                    ProfileImageUploadResponse.Ok(profileImageStatus.imageId, profileImageStatus.url)
                }

                status == ProfileImageUploadStatus.UNDER_REVIEW && profileImageStatus.url != null -> {
                    ProfileImageUploadResponse.UnderReview(profileImageStatus.imageId, profileImageStatus.url)
                }

                status == ProfileImageUploadStatus.REJECTED -> {
                    ProfileImageUploadResponse.Rejected
                }

                else -> throw ApiError("generic") // Unexpected image status
            }
        }.onCancel {
            // Cancelling the result cancels the upload and, once polling has started, the polling
            // chain too.
            deferred.cancel(it)
            profileImageUploadStatusResponse?.cancel(it)
        }
    }

    fun cancelProfileImageUpload(imageId: String): Deferred<Unit> {
        // Hides the under-review URL at once, then tells the server not to complete the upload.
        // Success triggers getProfile to reset from the server, and failure rolls the local edit
        // back.
        action(Action.RemoveUnderReviewImageUrlLocal)

        return SupercellId.sharedServices.socialApi.completeProfileImageUpload(imageId, false)
            .then { _ ->
                getProfile()
            }
            .then { Unit }
            .fail {
                action(Action.RollbackLocal)
            }
    }

    fun confirmProfileImageUpload(imageId: String, imageUrl: String, underReview: Boolean): Deferred<Unit> {
        // An image under review fills the under-review fields and leaves the current image in
        // place, while an approved image replaces imageUrl and imageId directly.
        if (underReview) {
            action(Action.UpdateLocal(underReviewImageUrl = imageUrl, underReviewImageId = imageId))
        } else {
            action(Action.UpdateLocal(imageUrl = imageUrl, imageId = imageId))
        }

        return SupercellId.sharedServices.socialApi.completeProfileImageUpload(imageId, true)
            .then { _ ->
                getProfile()
            }
            .then { Unit }
            .fail {
                action(Action.RollbackLocal)
            }
    }

    fun updateFromServer(profileInfo: IdProfileInfo) {
        // The partial info replaces the base and drops any local override, and the badge follows
        // its onboarding flag.
        SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(profileInfo.needsOnboarding)
        action(Action.UpdateFromServer(profileInfo))
    }

    private fun loadFromPersistentStorage() {
        // The id is the preferences key, so nothing can be loaded without it.
        if (supercellId.isNullOrEmpty()) return
        Log.d("ProfileStorage", "load from persistent storage $supercellId")
        task {
            context.getSharedPreferences(ID_PROFILES_SHARED_PREF, Context.MODE_PRIVATE)
                ?.getString(supercellId, null)?.let { profileJson ->
                    var profile: IdProfile? = null
                    // Invalid JSON leaves profile null, so a corrupt entry is ignored instead of
                    // failing.
                    try {
                        profile = IdProfile(JSONObject(profileJson))
                    } catch (e: JSONException) {
                        // return null if the JSON is invalid
                    }
                    if (profile != null) {
                        action(Action.ResetFromPersistentStorage(profile))
                        // The badge is set even when ResetFromPersistentStorage keeps a state that
                        // already exists.
                        SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(profile.needsOnboarding)
                    }
                }
        }
    }

    /**
     * Saves the server profile as JSON under the user's id in the file that getCachedProfiles
     * reads, so that method can also return it for this id.
     */
    private fun saveToPersistentStorage(profile: IdProfile) {
        if (supercellId.isNullOrEmpty()) return
        task {
            val sharedPrefs = context.getSharedPreferences(ID_PROFILES_SHARED_PREF, Context.MODE_PRIVATE)
                .edit()
            sharedPrefs.putString(supercellId, profile.toJSONObject().toString())
            sharedPrefs.apply()
            Log.d("ProfileStorage", "saved to persistent storage $supercellId")
        }
    }
}
