/*
 * Derives the web socket's online state from the SDK online flag and the configured web-socket
 * setting, refreshing shared services first when it goes online.
 */
package com.sellerex.id

import com.sellerex.id.util.RemoteConfiguration

internal object SetOnlineCallback : (RemoteConfiguration) -> Unit {
    override fun invoke(configuration: RemoteConfiguration) {
        val online = SupercellId.m_online && SupercellId.sharedServices.configuration.webSocketEnabled
        if (online) SupercellId.updateSharedServices()
        SupercellId.sharedServices.webSocket.online = online
    }
}
