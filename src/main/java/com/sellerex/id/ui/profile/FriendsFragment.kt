package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.TopRow
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.appendText
import java.lang.ref.WeakReference

private val divider = DividerRow()

/**
 * There is no top margin on the first row or on a row directly after a TopRow.
 */
internal fun List<Row>.shouldAddTopMargin(position: Int): Boolean {
    return position > 0 && this[position - 1] !is TopRow
}

internal fun List<Row>.shouldAddBottomMargin(position: Int): Boolean {
    // Every row except the last gets a bottom margin. For example, with 3 rows, positions 0 and 1
    // get one.
    return position != size - 1
}

/**
 * Shows the game the friend is playing as the game's icon followed by its localized name, both
 * loaded asynchronously.
 */
internal fun RowAdapter.RowViewHolder.setFriendStatusLabel(
    systemImageCache: VariantCache<BitmapDrawable>,
    system: String,
    item: Row
) {
    val textView: TextView = containerView.findViewById(R.id.friendStatusLabel)
    // Cancel any pending text lookup and blank the label, so a reused view never keeps the
    // previous item's text.
    clearPendingTextKey(textView)
    textView.text = null
    // A weak reference keeps the async callbacks from holding the view holder alive.
    val holderRef = WeakReference(this)
    systemImageCache.get("AppIcon_$system.png") { systemDrawable ->
        SupercellId.sharedServices.localAssets.getString("game_name_$system") { name ->
            // The holder may have been recycled for another item meanwhile.
            val currentHolder = holderRef.get()
            if (currentHolder != null && currentHolder.item == item) {
                val label: TextView = currentHolder.containerView.findViewById(R.id.friendStatusLabel)
                label.setTextKey(
                        "account_friend_status_playing",
                        "game" to SpannableStringBuilder()
                                .appendText(" ", CenteredImageSpan(systemDrawable), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .append(" ")
                                .append(name)
                )
            }
        }
    }
}

private fun RowAdapter.RowViewHolder.setInGameFriendRequestNameLabel(
    systemImageCache: VariantCache<BitmapDrawable>,
    system: String,
    name: String,
    item: Row
) {
    val textView: TextView = containerView.findViewById(R.id.friendNameLabel)
    // Blank the label first so a reused view doesn't show the old name while the icon loads.
    textView.text = null
    val holderRef = WeakReference(this)
    systemImageCache.get("AppIcon_$system.png") { systemDrawable ->
        val currentHolder = holderRef.get()
        // Skip the update if the holder is gone or now shows another item.
        if (currentHolder != null && currentHolder.item == item) {
            val label: TextView = currentHolder.containerView.findViewById(R.id.friendNameLabel)
            label.text = SpannableStringBuilder()
                    .appendText(" ", CenteredImageSpan(systemDrawable), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append(" ")
                    .append(name)
        }
    }
}

// Places a divider between consecutive rows.
private fun addDividers(friends: List<Row>) = friends
        .withIndex()
        .flatMap { (index, row) -> if (index == 0) listOf(row) else listOf(divider, row) }
