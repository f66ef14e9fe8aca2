/*
 * Puts a loaded icon into a friend row's name label once the image arrives, and skips holders that
 * are gone or were rebound.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.afterLaidOut
import java.lang.ref.WeakReference

private class FriendDrawableCallback(private val weakHolder: WeakReference<RowAdapter.RowViewHolder>,
                                     private val item: Row,
                                     private val containerView: View): (BitmapDrawable) -> Unit {
    override fun invoke(drawable: BitmapDrawable) {
        // The weak reference lets a discarded holder be collected, and a cleared reference simply
        // drops the image.
        val holder = weakHolder.get() ?: return
        // The holder may have been rebound to another row while the image was loading
        if (holder.item != item) return
        // The icon is set only after the label is laid out, as the start compound drawable, with
        // the other three sides cleared.
        containerView.findViewById<TextView>(R.id.friend_playing_name_label).afterLaidOut {
            TextViewCompat.setCompoundDrawablesRelative(containerView.findViewById<TextView>(R.id.friend_playing_name_label), drawable, null, null, null)
        }
    }
}
