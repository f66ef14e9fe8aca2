/*
 * Wipes stored assets: the local asset store first, then the temporary asset cache.
 */
package com.sellerex.id

internal object SupercellIdClearAssetsFromDisk : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromDisk()
        SupercellId.sharedServices.temporaryAssetCache.clear()
    }
}
