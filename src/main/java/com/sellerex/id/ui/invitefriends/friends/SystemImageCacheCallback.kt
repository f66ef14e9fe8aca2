/*
 * Turns a loaded asset into a BitmapDrawable sized to the friend-list game icon dimension and
 * passes it on; nothing is passed if the context is gone or the asset is not a BitmapDrawable.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.AssetLocation

class SystemImageCacheCallback(
    private val loader: SystemImageCacheLoader,
    private val callback: (BitmapDrawable) -> Unit
): (Drawable, AssetLocation) -> Unit {
    override fun invoke(drawable: Drawable, location: AssetLocation) {
        loader.adapter.weakContext.get()?.let { context ->
            val bitmapDrawable = drawable as? BitmapDrawable
            // The new wrapper shares the bitmap but has its own bounds, which are set below.
            val drawable = bitmapDrawable?.let { BitmapDrawable(context.resources, bitmapDrawable.bitmap) }

            val friendGameIconSize: Int = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
            // The bounds are square from the origin; a size of 24 px gives Rect(0, 0, 24, 24).
            drawable?.bounds = Rect(0, 0, friendGameIconSize, friendGameIconSize)
            if (drawable != null) {
                callback(drawable)
            }
        }
    }
}
