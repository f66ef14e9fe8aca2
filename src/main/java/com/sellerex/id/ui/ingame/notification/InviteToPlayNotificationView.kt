/*
 * Shows an in-game notification inviting the user to play with another account, and handles the
 * user's response. onCreateView inflates the invite layout, and onViewCreated fills it with the
 * game icon, the inviter's picture, a styled message naming the inviter, and two buttons. The mute
 * button fades the notification out and then opens the mute-invites dialog. The play button fades
 * it out and opens the invite link. onStart records a "show" analytics event, and onDismiss
 * rejects the invite for the inviter's account before recording "dismiss".
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class InviteToPlayNotificationView(dialog: NotificationDialog, private val inviteToPlay: IdNotification.VisibleNotification.InviteToPlay) : NotificationDialog.NotificationView(dialog, inviteToPlay) {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_invite_to_play, parent, false)
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        // The asset key is built from the inviter's game; for example, a game value "abc" gives
        // "AppIcon_abc.png".
        view.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_${inviteToPlay.inviterApplication.game}.png")
        view.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(inviteToPlay.inviterImage)
        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            val messageKey = inviteToPlay.messageKey
            val context = context
            val playerTypeface = ResourcesCompat.getFont(context, R.font.supercell_text_android_bd)
            val playerColor = ContextCompat.getColor(context, R.color.black)
            // Gray is used only when there is no inviter name, so a hashtag code, an account name
            // or an empty string is shown grayed. A real name is shown in black.
            val playerFallbackColor = if (inviteToPlay.inviterName == null) ContextCompat.getColor(context, R.color.gray40) else playerColor
            // The "player" value falls back in order: the inviter name, then the scid converted by
            // HashTagCodeGenerator.toCode, then the app account name, then an empty string. The
            // trailing lambda returns any text that setTextKey passes to it in bold black.
            setTextKey(messageKey, mapOf(
                "player" to SpannableStringBuilder().appendText(
                    inviteToPlay.inviterName ?: inviteToPlay.inviterAccount.scid?.let { HashTagCodeGenerator.toCode(it) } ?: inviteToPlay.inviterAccount.appAccount?.account ?: "",
                    playerTypeface, playerFallbackColor)
            ), { text -> SpannableStringBuilder().appendText(text, playerTypeface, playerColor) })
        }

        // textDirection only exists from API 17, so older devices skip this step. The direction
        // follows the shared configuration's RTL flag, not the device locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.findViewById<TextView>(R.id.messageTextView).apply {
                textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        view.findViewById<ImageButton>(R.id.snoozeButton).apply {
            setSrcKey("icon_mute.png")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click", "Mute Invites")
                // The notification is removed before the mute dialog opens, so the two are not
                // shown at the same time.
                dialog.removeNotificationWithFadeOut(this@InviteToPlayNotificationView)
                MuteInvitesDialog(dialog.activity).show()
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey(inviteToPlay.buttonKey)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // When the invite has no link, a click does nothing: no analytics event is sent
                // and the notification stays on screen.
                inviteToPlay.link?.let { link ->
                    SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click", "Play")
                    dialog.removeNotificationWithFadeOut(this@InviteToPlayNotificationView)
                    dialog.activity.openUrl(link)
                }
            }
        }
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "show")
    }

    override fun onDismiss() {
        // Dismissing the notification rejects the invite for this inviter through the social API.
        // It is not just hidden locally.
        SupercellId.sharedServices.socialApi.rejectInviteToPlay(inviteToPlay.inviterAccount)
        SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "dismiss")
    }
}
