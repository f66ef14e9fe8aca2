/*
 * Turns a remote configuration JSON object into a RemoteConfiguration by flattening its nested
 * dictionaries into one flat object, and the enum lists the key strings that can be looked up in
 * it. Only nested dictionaries named Android, portraits, region-<current region> or the current
 * game code are entered, with names matched case-insensitively, and every other dictionary is
 * skipped with its contents. When a plain key appears at several depths, the deepest value wins.
 * If parsing throws a JSONException, the result is null instead of a partial configuration.
 */
package com.sellerex.id.util

import android.util.Log
import com.sellerex.id.SupercellId
import org.json.JSONException
import org.json.JSONObject

enum class RemoteConfigurationKey(val key: String) {
    MAINTENANCE("maintenance"),
    FRIENDS_CACHE_LIFETIME("friendsCacheTime"),
    FRIENDS_REFRESH_RATE("friendsRefreshRate"),
    SHOP_ITEMS_CACHE_LIFETIME("shopItemsCacheTime"),
    NOTIFICATION_AUTO_DISMISS_DELAY("notificationAutoDismissDelay"),
    SHOP_ITEMS_AUTO_CLAIM_DELAY("shopItemsAutoClaimDelay"),
    SHOW_GAME_PASS("showGamePass"),
    MAX_PASSES("maxPasses"),
    SHOW_GAME_REWARD("showGameReward"),
    SHOW_GAME_FRIENDS_RANKING("showGameFriendsRanking"),
    SHOW_GAME_DONATE_PASS("showGameDonatePass"),
    REMOTE_CONF_KEY_SSO_ENABLED("ssoLogin"),
    WEB_SOCKET_ENABLED("webSocket"),
    WEB_SOCKET_NOTIFICATIONS_ENABLED("webSocketNotifications"),
    WEB_SOCKET_PRESENCE_ENABLED("webSocketPresence"),
    FLAG_REGIONS("flagRegions"),
    SMS_REGIONS("smsRegions"),
    CROSS_GAME_INVITE_TO_PLAY_GAMES("crossGameInviteToPlay"),
    NAMES("names"),
    SORT_ORDER("sortOrder"),
    GRADIENTS("gradients"),
    ACCOUNT_BATCH_GET_LIMIT("accountBatchGetLimit"),
    FRIENDS_RESPOND_REQUEST_LIMIT("friendsRespondRequestLimit"),
    PROFILES_LIST_LIMIT("profilesListLimit"),
    NAME_LENGTH_LIMITS("nameLengthLimits"),
    DISABLE_YOUNG_PLAYER_MODE("disableYP"),
    YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED("YPUploads"),
    SHOW_NOT_CONNECTED_INGAME_FRIENDS("showNotConnectedIngameFriends"),
    SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED("showNotificationFacebookWillBeRemoved"),
    ALLOW_UPLOADING_PROFILE_IMAGES("allowUploadingProfileImages"),
    UPLOAD_STATUS_REFRESH_RATE("uploadStatusRefreshRate"),
    MAX_STORED_ACCOUNTS("maxStoredAccounts"),
    HIDE_NOT_CONNECTED_GAMES("hideNotConnectedGames"),
    BACKGROUND_TIMEOUT("backgroundTimeout"),
    EMAIL_CHANGE("showEmailChange"),
    SHOW_ACCOUNT_PROTECTION("showAccountProtection"),
    ACCOUNT_PROTECTION_DEACTIVATE_ENABLED("accountProtectionDeactivate");

    companion object {
        /**
         * The version string is passed through unchanged, and only JSONException is caught, so any
         * other exception reaches the caller.
         */
        internal fun parseRemoteConfiguration(json: JSONObject, version: String): RemoteConfiguration? {
            return try {
                val interpretedConf = interpretConf(json)
                RemoteConfiguration(interpretedConf, version)
            } catch (ex: JSONException) {
                Log.w("RemoveConfiguration", "failed to parse", ex)
                null
            }
        }

        /**
         * Each flattened key maps to a pair of the depth where it was found and its value, and
         * only the value is copied into the returned object.
         */
        private fun interpretConf(json: JSONObject): JSONObject {
            val tempConf = mutableMapOf<String, Pair<Int, Any?>>()
            // Region dictionaries are matched by this "region-" prefix plus the current region, so
            // dictionaries for other regions are ignored.
            val currentRegion = "region-${SupercellId.currentRegion}"
            // Recursion starts at depth 0, so top-level values rank lowest and lose to any value
            // of the same key inside a matching dictionary.
            updateTempConf(tempConf, json, 0, currentRegion)
            return JSONObject().apply {
                tempConf.forEach { entry ->
                    put(entry.key, entry.value.second)
                }
            }
        }

        private fun updateTempConf(
                tempConf: MutableMap<String, Pair<Int, Any?>>,
                currentConf: JSONObject,
                nestedLevel: Int,
                currentRegion: String
        ) {
            currentConf.keys().forEach { key ->
                val obj = currentConf.get(key)
                // Any JSONObject value is treated as a dictionary to enter or skip, so an
                // object-valued setting can never be stored as a leaf.
                if (obj is JSONObject) {
                    // only parse tags from dictionaries that have names
                    // 1) Android
                    // 2) region-<current region> for region specific values
                    // 3) game code for game specific values
                    // 4) portraits for per game portrait specific values
                    if (!key.equals("Android", ignoreCase = true) &&
                            !key.equals("portraits", ignoreCase = true) &&
                            !key.equals(currentRegion, ignoreCase = true) &&
                            !key.equals(SupercellId.sharedServices.configuration.game, ignoreCase = true)
                    ) {
                        return@forEach
                    }

                    // A matching dictionary nested inside another matching one is also entered,
                    // one level deeper, so for example Android inside a region dictionary outranks
                    // either alone.
                    updateTempConf(tempConf, obj, nestedLevel + 1, currentRegion)
                } else {
                    // A key may be recorded multiple times - just remember the most specific (deepest) one
                    val existingValue = tempConf[key]
                    // The comparison is strict, so for two values of a key at equal depth the
                    // first one visited is kept; for {"a":1,"Android":{"a":2}}, a becomes 2 at
                    // depth 1.
                    if (null == existingValue || existingValue.first < nestedLevel) {
                        tempConf[key] = Pair(nestedLevel, obj)
                    }
                }
            }
        }
    }
}
