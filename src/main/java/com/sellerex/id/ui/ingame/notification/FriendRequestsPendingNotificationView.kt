/*
 * Shows a summary notification for one or more friend requests, with a connect button and a
 * tappable body. Both acknowledge the event, track a click, fade the notification out and present
 * the connect screen. The message is built asynchronously: avatars of up to three senders are
 * combined first, then the heading text is loaded, and only then the message key is filled with
 * sender names, counts, the heading and the avatar strip. Dismissal acknowledges the event, and
 * all analytics use a category chosen by whether the notification holds only new requests.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Rect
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

import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.dp
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

internal class FriendRequestsPendingNotificationView @JvmOverloads constructor(
    dialog: NotificationDialog,
    val friendRequestsPending: IdNotification.VisibleNotification.FriendRequestsPending
) : NotificationDialog.NotificationView(dialog, friendRequestsPending) {

    /**
     * Every analytics event from this view is filed under this category.
     */
    val analyticsCategory = if (friendRequestsPending.onlyNewRequests) {
        "New Friend Requests Notification"
    } else {
        "Pending Friend Requests Notification"
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_friend_requests_pending, parent, false)
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        val gameIconView = view.findViewById<ImageView>(R.id.gameIconView)
        gameIconView.setSrcKey("AppIcon_${SupercellId.sharedServices.configuration.game}.png")

        val logoImageView = view.findViewById<ImageView>(R.id.logoImageView)
        logoImageView.setSrcKey("AccountIconBig.png")

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.applyFont(R.font.supercell_text_android_md)
        setMessageText(messageTextView)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            messageTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        val connectButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.connectButton)
        connectButton.applyFont(R.font.supercell_text_android_bd)
        connectButton.setTextKey("ingame_friend_requests_notification_connect_btn")
        connectButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        connectButton.setOnClickListener {
            // Disabling the button at once stops a second tap from acknowledging and presenting
            // again.
            connectButton.isEnabled = false

            SupercellId.sharedServices.eventApi.setAcknowledged(
                "connect",
                this@FriendRequestsPendingNotificationView.friendRequestsPending.token
            )
            SupercellId.sharedServices.analytics.trackEvent(
                analyticsCategory,
                "click",
                "Connect"
            )
            this@FriendRequestsPendingNotificationView.dialog.removeNotificationWithFadeOut(this@FriendRequestsPendingNotificationView)
            SupercellId.present(this@FriendRequestsPendingNotificationView.dialog.activity, PresentationInfo.Connect)
        }
    }

    override fun onClick() {
        SupercellId.sharedServices.eventApi.setAcknowledged(
            "connect",
            this.friendRequestsPending.token
        )
        SupercellId.sharedServices.analytics.trackEvent(
            analyticsCategory,
            "click",
            "Notification"
        )
        dialog.removeNotificationWithFadeOut(this)
        SupercellId.present(dialog.activity, PresentationInfo.Connect)
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent(analyticsCategory, "show")
    }

    override fun onDismiss() {
        SupercellId.sharedServices.eventApi.setAcknowledged(
            "dismiss",
            friendRequestsPending.token
        )

        SupercellId.sharedServices.analytics.trackEvent(analyticsCategory, "dismiss")
    }

    private fun setMessageText(textView: TextView) {
        // The heading key is chosen by new versus pending and by plural versus singular. For
        // example, onlyNewRequests with count 4 gives new_heading_multiple, and any count of 1 or
        // less gives a singular key.
        val headingKey = if (friendRequestsPending.onlyNewRequests) {
            if (friendRequestsPending.count > 1) {
                "ingame_friend_requests_notification_new_heading_multiple"
            } else {
                "ingame_friend_requests_notification_new_heading"
            }
        } else {
            if (friendRequestsPending.count > 1) {
                "ingame_friend_requests_notification_pending_heading_multiple"
            } else {
                "ingame_friend_requests_notification_pending_heading"
            }
        }

        val headingReplacements = mapOf(
            "count" to friendRequestsPending.count.toString()
        )

        // Counts 1 to 3 have their own message keys. Any other count, including 0, uses the
        // multiple key.
        val messageKey = when (friendRequestsPending.count) {
            1 -> {
                "ingame_friend_requests_notification_message_one"
            }
            2 -> {
                "ingame_friend_requests_notification_message_two"
            }
            3 -> {
                "ingame_friend_requests_notification_message_three"
            }
            else -> {
                "ingame_friend_requests_notification_message_multiple"
            }
        }

        // Each sender in from becomes name1, name2 and so on, in black. A sender with a null name
        // gets an empty entry, and every sender is included, not only the first three.
        val replacements: MutableMap<String, CharSequence> = mutableMapOf(*friendRequestsPending.from.mapIndexed { index, entry ->
            val key = "name" + (index + 1)
            val nameSpan = SpannableStringBuilder().appendText(
                entry.name ?: "",
                ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            key to nameSpan
        }.toTypedArray())
        // For count 5 this is "2"; it is computed for every count.
        replacements["rest_count"] = (friendRequestsPending.count - 3).toString()

        val images = friendRequestsPending.from.take(3).map { it.image }
        // Only a weak reference is captured, so a late asset callback does not hold the TextView.
        // If the view has been collected, the update is skipped.
        val weakView = WeakReference(textView)
        ProfileUtil.avatarsImage(images, textView.resources) { images ->
            SupercellId.sharedServices.localAssets.getString(headingKey) { text ->
                val view = weakView.get() ?: return@getString
                // Only the count placeholder has a value in headingReplacements.
                val heading = text.replaceExpressions { key, stringBuilder ->
                    headingReplacements[key]?.let { replacement -> stringBuilder.append(replacement) }
                }
                replacements["heading"] = SpannableStringBuilder().appendText(
                    heading,
                    ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                images?.let {
                    // The combined avatar image is scaled to 18 dp high while keeping its aspect
                    // ratio. For example, at density 3 avatarSize is 54 px, and a 120×40 drawable
                    // gets width 120*54/40 = 162, using integer division.
                    val avatarSize = 18.dp.roundToInt()
                    val avatarWidth = it.intrinsicWidth * avatarSize / it.intrinsicHeight
                    it.bounds = Rect(0, 0, avatarWidth, avatarSize)
                    // A single space carries the image span, so the avatars appear inline at the
                    // avatars placeholder. If no image was produced, that key stays unset.
                    replacements["avatars"] = SpannableStringBuilder().appendText(
                        " ",
                        CenteredImageSpan(it) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // The message is set only here, after both the avatars and the heading have
                // loaded, so the text view keeps its earlier content until then.
                view.setTextKey(messageKey, replacements)
            }
        }
    }
}
