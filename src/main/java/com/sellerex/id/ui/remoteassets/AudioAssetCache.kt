/*
 * Stores audio assets in the Android/Audio folder below the shared root.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context

class AudioAssetCache(context: Context) : SimpleAssetCache(context) {
    override val directoryName: String
        get() = "Android/Audio"
}
