/*
 * Delivers an asynchronously loaded icon to a recycled row's friendPlayingNameLabel, holding the
 * holder only weakly so a pending load does not keep it alive.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.afterLaidOut
import java.lang.ref.WeakReference

/**
 * Sets the playing icon on the name label once the label is laid out,
 * if the holder still shows the same item.
 */
class FriendPlayingIconCallback(
    private val weakHolder: WeakReference<RowAdapter.RowViewHolder>,
    private val item: Row,
    private val containerView: View
) : (BitmapDrawable) -> Unit {
    override fun invoke(drawable: BitmapDrawable) {
        val holder: RowAdapter.RowViewHolder? = weakHolder.get()
        // While the image loads, the holder may be collected or rebound to another row; comparing
        // items with == drops such stale results.
        if (holder != null && holder.item == item) {
            // The label is looked up again inside the block; setCompoundDrawablesRelative keeps
            // the drawable's own bounds, so they must already be set, and the null top, end and
            // bottom slots clear any previous drawables.
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).afterLaidOut {
                TextViewCompat.setCompoundDrawablesRelative(
                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel),
                        drawable,
                        null,
                        null,
                        null
                )
            }
        }
    }
}
