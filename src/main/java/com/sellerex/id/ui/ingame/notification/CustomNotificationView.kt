/*
 * Shows a server-defined notification whose icon, logo, message, timestamp, optional button and
 * link come from the Custom model. When a button key exists, only the button acts. When it does
 * not, the button is hidden and a tap on the notification itself acts through onClick. Both paths
 * log a click event named after the message key and then call performClick, which fades the
 * notification out and opens custom.link in the dialog's activity.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import kotlinx.android.synthetic.main.dialog_notification_custom.view.*

class CustomNotificationView(
        dialog: NotificationDialog, 
        private val custom: IdNotification.VisibleNotification.Custom
) : NotificationDialog.NotificationView(dialog, custom) {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun onViewCreated(view: View) = with(view) {
        dialogContainer.addDropShadow()

        // When no icon key is supplied, the key is built from the configured game value as
        // AppIcon_<game>.png.
        gameIconView.setSrcKey(custom.gameIconKey
                ?: "AppIcon_${SupercellId.sharedServices.configuration.game}.png")
        logoImageView.setSrcKey(custom.logoImageKey)

        messageTextView.applyFont(R.font.supercell_text_android_md)
        messageTextView.setTextKey(custom.messageKey)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) messageTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        timestampTextView.applyFont(R.font.supercell_text_android_md)
        // Shows the time elapsed since issuedAt rather than an absolute date.
        timestampTextView.setTextKeyTimeAgo(custom.issuedAt)

        if (custom.buttonKey == null) {
            button.visibility = View.GONE
        } else {
            button.applyFont(R.font.supercell_text_android_bd)
            button.setTextKey(custom.buttonKey)

            button.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            button.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Custom Notification ${custom.messageKey}", "click", custom.buttonKey)
                // Qualified because, inside with(view), a bare performClick() would resolve to the
                // View's own method instead of this class's private helper.
                this@CustomNotificationView.performClick()
            }
        }
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Custom Notification ${custom.messageKey}", "show")
    }

    // With a button present, taps on the notification body are ignored. Without one, the sound and
    // the analytics event are fired here, with "Notification" as the label.
    override fun onClick() {
        if (custom.buttonKey == null) {
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            SupercellId.sharedServices.analytics.trackEvent("Custom Notification ${custom.messageKey}", "click", "Notification")
            performClick()
        }
    }

    // The fade-out is started before the URL opens, so the notification leaves whichever path
    // triggered it.
    private fun performClick() {
        dialog.removeNotificationWithFadeOut(this@CustomNotificationView)
        openUrl(dialog.activity, custom.link)
    }
}
