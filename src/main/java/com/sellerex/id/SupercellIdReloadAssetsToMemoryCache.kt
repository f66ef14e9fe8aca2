/*
 * Preloads audio assets into memory and does nothing when the weakly held context is unset or
 * collected.
 */
package com.sellerex.id

internal object SupercellIdReloadAssetsToMemoryCache : () -> Unit {
    override fun invoke() {
        SupercellId.weakContext?.get()?.let {
            SupercellId.sharedServices.audioPlayer.preloadAssets(it)
        }
    }
}
