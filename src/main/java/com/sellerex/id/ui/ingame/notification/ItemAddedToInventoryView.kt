/*
 * Shows a notification that an item was added to the user's inventory. It reuses the generic
 * custom notification layout, fills in only the image and the message, and hides the game icon,
 * timestamp and button. Because the button is hidden and no click listeners are set, the
 * notification is display-only. onStart records a "show" analytics event whose name includes the
 * shop item's product id.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.appendText
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Locale

internal class ItemAddedToInventoryView(dialog: NotificationDialog, private val itemAdded: IdNotification.VisibleNotification.ItemAddedToInventory) : NotificationDialog.NotificationView(dialog, itemAdded) {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey(itemAdded.imageKey)
        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            // The key is built from the item's first application and its lowercased type value.
            // For example, application "abc" with type "Gem" gives the suffix "_abc_gem". first()
            // throws if applications is empty. Locale.ENGLISH keeps the lowercasing independent of
            // the device locale.
            val messageKey = "ingame_donation_received_notification_message_accepted_${itemAdded.shopItem.applications.first()}_${itemAdded.shopItem.type.value.toLowerCase(Locale.ENGLISH)}"
            // The lambda turns text that setTextKey passes to it into bold black spans.
            setTextKey(messageKey) { key ->
                val boldTypeface = ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!
                val boldColor = ContextCompat.getColor(view.context, R.color.black)
                val style = arrayOf(
                    CustomTypefaceSpan(boldTypeface) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    ForegroundColorSpan(boldColor) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                // Each span is paired with its flag and spread into appendText.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at the span's edges from taking on
                // the bold style.
                SpannableStringBuilder().appendText(key, *style)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.findViewById<TextView>(R.id.messageTextView).apply {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        // The shared layout holds these views for other notification types, and this notification
        // hides them.
        view.findViewById<ImageView>(R.id.gameIconView).visibility = View.GONE
        view.findViewById<TextView>(R.id.timestampTextView).visibility = View.GONE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).visibility = View.GONE
    }

    override fun onStart() {
        // The product id becomes part of the event name, so each product is logged under a
        // separate event.
        SupercellId.sharedServices.analytics.trackEvent("Item Added Notification ${itemAdded.shopItem.productId}", "show")
    }
}
