package com.sellerex.id.ui.invitefriends.friends

import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.SupercellId

/*
 * Loads an image from the local assets and passes it to the callback.
 */
class SystemImageCacheLoader(
    val adapter: IngameFriendsFragment.FriendsAdapter
) : (String, (BitmapDrawable) -> Unit) -> Unit {
    /**
     * Wraps the callback so the loaded drawable is resized against the adapter's context before
     * the caller receives it.
     */
    override fun invoke(key: String, callback: (BitmapDrawable) -> Unit) {
        SupercellId.sharedServices.localAssets.getDrawable(
                key,
                SystemImageCacheCallback(
                        this,
                        callback
                )
        )
    }
}
