/*
 * Releases only image memory: the local asset memory cache plus bitmap and nine-patch caches,
 * leaving audio and typefaces loaded.
 */
package com.sellerex.id

import com.sellerex.id.util.NetworkUtil

internal object SupercellIdClearImageAssetsFromMemoryCache : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromMemoryCache()

        NetworkUtil.clearBitmapCache()
        NetworkUtil.clearNinePatchCache()
    }
}
