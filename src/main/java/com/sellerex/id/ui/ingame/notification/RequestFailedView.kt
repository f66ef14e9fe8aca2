/*
 * Fills the shared custom notification layout to report a failed request. The container gets a
 * drop shadow, and the image and message come from keys on the notification. The game icon,
 * timestamp and button are hidden. Starting the view only sends an analytics event whose name
 * includes the message key.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import kotlinx.android.synthetic.main.dialog_notification_custom.view.*

class RequestFailedView(dialog: NotificationDialog, private val requestFailed: IdNotification.VisibleNotification.RequestFailed) : NotificationDialog.NotificationView(dialog, requestFailed) {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun onViewCreated(view: View) {
        view.apply {
            dialogContainer.addDropShadow()
            logoImageView.setSrcKey(requestFailed.imageKey)
            messageTextView.applyFont(R.font.supercell_text_android_md)
            messageTextView.setTextKey(requestFailed.messageKey)
            // textDirection exists only from API 17, so older devices keep the default direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Direction follows the configured RTL flag rather than the message's own
                // characters.
                messageTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
            gameIconView.visibility = View.GONE
            timestampTextView.visibility = View.GONE
            button.visibility = View.GONE
        }
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Request Failed Notification ${requestFailed.messageKey}", "show")
    }
}
