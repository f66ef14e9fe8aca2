/*
 * Asset cache kept in the nested Android/Video subdirectory of local assets.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context

class VideoAssetCache(context: Context) : SimpleAssetCache(context) {

    override val directoryName = "Android/Video"
}
