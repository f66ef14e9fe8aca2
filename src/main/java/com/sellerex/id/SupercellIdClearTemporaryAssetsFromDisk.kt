/*
 * Clears only the temporary asset cache and leaves local assets untouched.
 */
package com.sellerex.id

internal object SupercellIdClearTemporaryAssetsFromDisk : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.temporaryAssetCache.clear()
    }
}
