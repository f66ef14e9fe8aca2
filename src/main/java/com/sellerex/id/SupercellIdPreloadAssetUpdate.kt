/*
 * Logs at debug level whether the asset fetch started by the preload check succeeded.
 */
package com.sellerex.id

import android.util.Log

internal object SupercellIdPreloadAssetUpdate : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        Log.d("SCID", "Remote asset update ${if (result) "OK" else "FAILED"}")
    }
}
