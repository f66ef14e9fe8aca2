/*
 * Fetches social accounts' presence from the given URL plus a version segment, authorized by the
 * credential SocialApiClient.bearer builds from the account and configuration; update rebuilds
 * both the same way, so later requests use the new endpoint.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage
import kotlinx.coroutines.Deferred

open class PresenceApiClient(url: String, account: IdAccount?, config: IdConfiguration)
    : BaseApiClient("$url/$API_VERSION", SocialApiClient.bearer(account, config)) {

    companion object {

        const val API_VERSION = "v1"

    }

    fun update(url: String, account: IdAccount?, config: IdConfiguration) {
        updateInternal("$url/$API_VERSION", SocialApiClient.bearer(account, config))
    }

    fun getState(): Deferred<Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>> {
        // Reads the response stream as a PresenceMessage and passes its presence list to
        // IdPresenceStatus.parse, yielding statuses keyed by account, then app.
        return get("state.get") { inputStream ->
            PresenceMessage.parseFrom(inputStream)
                    .let { m -> m.presencesList }
                    .let { it -> IdPresenceStatus.parse(it) }
        }
    }

}
