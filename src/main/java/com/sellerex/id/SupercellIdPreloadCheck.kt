/*
 * Handles the remote asset check: on success it fetches assets only if some local ones are
 * missing, then loads shared accounts.
 */
package com.sellerex.id

import android.util.Log

internal object SupercellIdPreloadCheck : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            if (SupercellId.sharedServices.localAssets.missingLocalAssets.isNotEmpty()) {
                SupercellId.sharedServices.assetApi.fetchAssets(SupercellIdPreloadAssetUpdate)
            }
            // Runs whether or not a fetch was needed; on failure neither step happens.
            SupercellId.sharedServices.loadSharedAccounts()
        } else {
            Log.e("SCID", "Remote asset check FAILED")
        }
    }
}
