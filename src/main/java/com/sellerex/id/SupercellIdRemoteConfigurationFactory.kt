/*
 * Builds a RemoteConfigurationStorage from the weakly held context.
 */
package com.sellerex.id

import com.sellerex.id.util.storage.RemoteConfigurationStorage

internal object SupercellIdRemoteConfigurationFactory : () -> RemoteConfigurationStorage {
    override fun invoke(): RemoteConfigurationStorage {
        SupercellId.weakContext?.get()?.let {
            return RemoteConfigurationStorage(it)
        }

        // Reached when the context is null or collected, so the caller gets an exception instead
        // of storage.
        throw IllegalStateException("No context available")
    }
}
