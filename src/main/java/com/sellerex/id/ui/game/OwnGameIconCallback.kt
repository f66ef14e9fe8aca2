/*
 * Puts a loaded icon into a row's own-game icon view, skipping the update if the holder has been
 * garbage-collected.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter

import android.view.View

import java.lang.ref.WeakReference

internal class OwnGameIconCallback(private val weakHolder: WeakReference<RowAdapter.RowViewHolder>, private val item: Row, private val containerView: View) : (Drawable) -> Unit {
    override fun invoke(bitmapDrawable: Drawable) {
        val holder = weakHolder.get() ?: return
        // A recycled holder bound to another row must not get this stale icon.
        if (holder.item != item) return
        // show owned icon
        containerView.findViewById<ImageView>(R.id.ownGameIconView).setImageDrawable(bitmapDrawable)
    }
}
