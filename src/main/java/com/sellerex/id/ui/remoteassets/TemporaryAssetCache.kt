/*
 * Asset cache kept in the Temp subdirectory of the local assets directory.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context

class TemporaryAssetCache(context: Context) : SimpleAssetCache(context) {

    override val directoryName = "Temp"
}
