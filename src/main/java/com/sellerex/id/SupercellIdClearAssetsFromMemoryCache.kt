/*
 * Frees in-memory assets: local assets, audio assets, and the bitmap, nine-patch and typeface
 * caches held by NetworkUtil.
 */
package com.sellerex.id

import com.sellerex.id.util.NetworkUtil

internal object SupercellIdClearAssetsFromMemoryCache : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromMemoryCache()
        SupercellId.sharedServices.audioPlayer.clearAudioAssetsFromMemoryCache()

        NetworkUtil.clearBitmapCache()
        NetworkUtil.clearNinePatchCache()
        // Clearing typefaces and audio is what separates this from the image-only variant.
        NetworkUtil.clearTypefaceCache()
    }
}
