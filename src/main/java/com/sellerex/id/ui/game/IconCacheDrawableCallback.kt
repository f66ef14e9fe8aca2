/*
 * Adapts a drawable-only callback to the asset loader's two-argument callback by dropping the
 * AssetLocation and forwarding the drawable.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable

import com.sellerex.id.ui.remoteassets.AssetLocation

internal class IconCacheDrawableCallback(private val callback: (Drawable) -> Unit) : (Drawable, AssetLocation) -> Unit {
    override fun invoke(drawable: Drawable, assetLocation: AssetLocation) {
        callback(drawable)
    }

}
