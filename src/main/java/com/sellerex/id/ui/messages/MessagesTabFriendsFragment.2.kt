package com.sellerex.id.ui.messages

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.appendText

import java.lang.ref.WeakReference
import java.util.Locale

private val divider = DividerRow()

internal fun TextView.setDonatedText(shopItem: IdShopItem) {
    // Shows the text at once without an icon; the asset callback below sets it again with the pass
    // icon once it has loaded.
    setDonatedText(shopItem, null)

    // Held weakly so a pending asset load does not keep the view alive; if the view is gone, the
    // result is dropped.
    val textViewReference = WeakReference(this)
    SupercellId.sharedServices.localAssets.getDrawable("pass_${shopItem.applications.first()}.png") { drawable, _ ->
        textViewReference.get()?.let { view ->
            val passDrawable = (drawable as? BitmapDrawable)?.let {
                BitmapDrawable(view.context?.resources, it.bitmap)
            }

            val size = view.context?.resources?.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size)
                    ?: 0

            passDrawable?.bounds = Rect(0, 0, size, size)

            view.setDonatedText(shopItem, passDrawable)
        }
    }
}

private fun TextView.setDonatedText(shopItem: IdShopItem, passIcon: BitmapDrawable?) =
        setTextKey("account_messages_donation_" + shopItem.applications.first() + '_' + shopItem.type.value.toLowerCase(Locale.ENGLISH)) { view, value ->
            value.replaceExpressions { text, builder ->
                builder.append(SpannableStringBuilder().also {
                    if (passIcon != null) {
                        // The space carries the image span, and the non-breaking space keeps the
                        // icon on the same line as the following text.
                        it.appendText(" ", CenteredImageSpan(passIcon), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append("\u00A0")
                    }
                }.appendText(text.uppercase(SupercellId.sharedServices.configuration.locale).replace(" ", "\u00A0"),
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.text_gold)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
            }
        }

/**
 * A divider goes only between neighbours of the same row class, e.g. [A, A, B] becomes [A,
 * divider, A, B].
 */
fun List<Row>.addDividers() = flatMapIndexed { idx, row ->
    if (idx > 0 && this[idx - 1].javaClass == row.javaClass) {
        listOf(divider, row)
    } else {
        listOf(row)
    }
}

fun List<Row>.shouldAddTopMargin(index: Int) = index != 0

fun List<Row>.shouldAddBottomMargin(index: Int) = index != size - 1
