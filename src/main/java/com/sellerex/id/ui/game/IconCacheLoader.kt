/*
 * Loads an icon by id from the shared local assets and hands the resulting drawable to the given
 * callback.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable

import com.sellerex.id.SupercellId

internal object IconCacheLoader : (String, (Drawable) -> Unit) -> Unit {
    override fun invoke(id: String, callback: (Drawable) -> Unit) {
        SupercellId.sharedServices.localAssets.getDrawable(id, IconCacheDrawableCallback(callback))
    }
}
