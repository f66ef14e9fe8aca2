/*
 * Loads a named local asset, wraps its bitmap in a new BitmapDrawable using the adapter context's
 * resources, sizes it to the game icon dimension, and passes it to the callback.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.R
import com.sellerex.id.SupercellId

internal class FriendSystemImageLoader(private val adapter: OnboardingInviteFriendsPageFragment.FriendsAdapter): (String, (BitmapDrawable) -> Unit) -> Unit {
    override fun invoke(key: String, callback: (BitmapDrawable) -> Unit) {
        SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ ->
            val context = adapter.weakContext.get() ?: return@getDrawable
            val drawableCopy = (drawable as? BitmapDrawable)?.let {
                BitmapDrawable(context.resources, it.bitmap)
            }
            val size = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
            drawableCopy?.setBounds(Rect(0, 0, size, size))
            drawableCopy?.let(callback)
        }
    }
}
