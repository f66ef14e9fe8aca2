/*
 * Combines a game's system data with the player's optional connection to it, copying values into
 * properties once at construction.
 */
package com.sellerex.id.model

import com.sellerex.id.SupercellId

data class IdGame(
        val name: String,
        val system: IdSystem,
        private val connectedSystem: IdConnectedSystem?
) {
    private val connected: Boolean = connectedSystem != null
    val username: String? = connectedSystem?.username
    val progress: List<String>? = connectedSystem?.progress
    val score: Int? = connectedSystem?.score
    val season: IdSeason? = system.season
    val seasonPassActive: Boolean? = connectedSystem?.seasonPassActive
    val seasonPassDeepLink: String? = system.seasonPassDeepLink
    val deepLink: String? = system.deepLink
    val appStoreLink: String? = system.appStoreLink

    val isNew: Boolean
        get() {
            // Read on every access, so the result follows the current client state.
            val state = SupercellId.sharedServices.clientState.state
            // Example: a flagged, unconnected game counts as new while state is null, seenNewGames
            // is null or lacks its name.
            return system.isNew && connectedSystem == null &&
                    (state == null || state.seenNewGames?.contains(name) != true)
        }

    val isConnected: Boolean get() = connected

    val analyticsName get() = system.analyticsName

    val comparableName get() = system.comparableName
}
