/*
 * Receives a game icon drawable from the icon cache and puts it into the friend row that asked for
 * it.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.util.RowAdapter

import java.lang.ref.WeakReference

internal class AppIconCallback(private val outer: BindFriendPlayingAction, private val weakHolder: WeakReference<RowAdapter.RowViewHolder>) : (Drawable) -> Unit {
    override fun invoke(bitmapDrawable: Drawable) {
        val holder = weakHolder.get() ?: return
        // A recycled holder may now show another row, so a late icon would land on the wrong item.
        if (holder.item != outer.item) return
        // show game icon
        outer.containerView.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(bitmapDrawable)
    }
}
