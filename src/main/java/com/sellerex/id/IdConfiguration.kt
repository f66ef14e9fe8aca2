/*
 * Holds the settings a game passes in for a session and derives from them the app identity,
 * locale, collation, layout direction, season and feature switches. Getters that read remote
 * configuration flags re-read them on every access, while lazy values are computed once on first
 * access and then kept.
 */
package com.sellerex.id

import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdSeason
import com.sellerex.id.util.JwtUtil
import com.sellerex.id.util.RemoteConfigurationKey
import java.text.Collator
import java.util.Date
import java.util.Locale

data class IdConfiguration(
    val _gameAccountToken: String,
    val gameAccountNickname: String,
    val gameSeasonName: String,
    val gameSeasonStart: Long,
    val gameSeasonEnd: Long,
    val gameSeasonPassActive: Boolean,
    val _isYoungPlayer: Boolean,
    val language: String,
    val game: String,
    val environment: String,
    val playerRegion: String?,
    val gameHelpLink: String?,
    val sfxEnabled: Boolean,
    val guestAccountEnabled: Boolean,
    val versionSuffix: String,
    val productionScidEnabled: Boolean,
    val useWebSocket: Boolean
) {
    val app: IdApp = IdApp(game, environment)

    /**
     * Four short codes map to fixed locales; any other code is lowercased and used as the
     * language, so "EN" becomes Locale("en").
     */
    val locale by lazy {
        when (language.lowercase(Locale.ENGLISH)) {
            "jp" -> Locale.JAPANESE
            "cnt" -> Locale.TRADITIONAL_CHINESE
            "cn" -> Locale.SIMPLIFIED_CHINESE
            "kr" -> Locale.KOREAN
            else -> Locale(language.lowercase(Locale.ENGLISH))
        }
    }

    val gameLocalizedNameKey: String = "game_name_$game"
    /**
     * Secondary strength makes comparisons count accent differences but ignore case differences.
     */
    val collator by lazy {
        val c = Collator.getInstance(locale)
        c.strength = Collator.SECONDARY
        c
    }
    val isRTL by lazy {
        TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    /**
     * Reads the token getter only once, so the remote young player flag at first access fixes this
     * value for the object's lifetime.
     */
    val hasGameAccountToken by lazy { gameAccountToken.isNotEmpty() }

    // JWT claims of the raw game account token; absent, JSON null or non-string values yield null
    val gameAccountPid by lazy { JwtUtil.getBody(_gameAccountToken)?.opt("pid") as? String }
    val gameAccountPt by lazy { JwtUtil.getBody(_gameAccountToken)?.opt("pt") as? String }

    /**
     * Empty when the raw young player flag is set and the remote configuration disables young
     * player mode; otherwise the raw token.
     */
    val gameAccountToken: String
        get() = if (_isYoungPlayer && SupercellId.getRemoteConfigurationBoolean(
                RemoteConfigurationKey.DISABLE_YOUNG_PLAYER_MODE
            )
        ) "" else _gameAccountToken

    fun gameLocalizedName(callback: (String) -> Unit) {
        SupercellId.sharedServices.localAssets.getString(gameLocalizedNameKey, callback)
    }

    val instantGameLocalizedName: String get() {
        return SupercellId.sharedServices.localAssets.instantString(gameLocalizedNameKey) ?: ""
    }

    val isYoungPlayer: Boolean
        get() {
            val remoteConfigurationDisablesYoungPlayer =
                SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.DISABLE_YOUNG_PLAYER_MODE)
            return _isYoungPlayer && !remoteConfigurationDisablesYoungPlayer
        }

    val webSocketEnabled: Boolean
        get() {
            return useWebSocket || SupercellId.getRemoteConfigurationBoolean(
                RemoteConfigurationKey.WEB_SOCKET_ENABLED
            )
        }

    val webSocketNotificationsEnabled: Boolean
        get() {
            // Parses as useWebSocket || (webSocketEnabled && flag); with useWebSocket false, both
            // the web socket and notification remote flags must be true.
            return useWebSocket || webSocketEnabled && SupercellId.getRemoteConfigurationBoolean(
                RemoteConfigurationKey.WEB_SOCKET_NOTIFICATIONS_ENABLED
            )
        }

    val webSocketPresenceEnable: Boolean
        get() {
            return webSocketEnabled && SupercellId.getRemoteConfigurationBoolean(
                RemoteConfigurationKey.WEB_SOCKET_PRESENCE_ENABLED
            )
        }

    /**
     * Null when the season name is empty; start and end are read as epoch milliseconds.
     */
    val season: IdSeason?
        get() {
            if (gameSeasonName.isNotEmpty()) {
                val startDate = Date(gameSeasonStart)
                val endDate = Date(gameSeasonEnd)
                return IdSeason(startDate, endDate)
            }
            return null
        }

    companion object {
        /**
         * Every string is empty except language "EN", so locale resolves to "en", and the help
         * link is an empty string rather than null.
         */
        @JvmStatic
        val NONE = IdConfiguration(
            "", "", "", 0, 0, false, false, "EN", "", "", null, "", false, false, "", false, false
        )
    }

}
