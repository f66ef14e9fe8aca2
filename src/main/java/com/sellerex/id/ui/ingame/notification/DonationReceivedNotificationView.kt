/*
 * Shows a donation-received notification by putting an empty, zero-sized view into the
 * notification dialog and opening a separate DonationReceivedDialog when that view starts. The
 * view keeps a reference to the dialog, so a shop status change or the notification's own
 * dismissal can close it with animation. Closing the dialog detaches this view and acknowledges
 * the event as dismissed.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItemStatus

internal class DonationReceivedNotificationView @JvmOverloads constructor(
    dialog: NotificationDialog,
    val donationReceived: IdNotification.VisibleNotification.DonationReceived
) : NotificationDialog.NotificationView(dialog, donationReceived) {

    /**
     * Set in onStart and cleared by the dialog's dismiss listener, so a later updateShopItem or
     * onDismiss finds null and does nothing.
     */
    var donationReceivedDialog: DonationReceivedDialog? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // Zero-sized placeholder; the content is shown in a separate dialog
        return View(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(0, 0)
        }
    }

    override fun onViewCreated(view: View) {}

    override fun onStart() {
        val newDialog = DonationReceivedDialog(dialog, donationReceived)
        newDialog.setOnDismissListener {
            donationReceivedDialog = null
            newDialog.dialog.removeNotificationView(this)
            // The dismiss acknowledgement uses the token held by the dialog, while the show
            // acknowledgement below uses this view's own notification token.
            SupercellId.sharedServices.eventApi.setAcknowledged(
                "dismiss",
                newDialog.donationReceived.token
            )
        }
        newDialog.show()
        donationReceivedDialog = newDialog

        SupercellId.sharedServices.analytics.trackEvent(
            "Donation Received Notification",
            "show"
        )
        SupercellId.sharedServices.eventApi.setAcknowledged(
            "show",
            donationReceived.token
        )
    }

    fun updateShopItem(status: IdShopItemStatus) {
        // Any status other than DonationReceived fades out this view and closes the separate
        // dialog; a DonationReceived status leaves both in place.
        if (status !is IdShopItemStatus.DonationReceived) {
            dialog.removeNotificationWithFadeOut(this)
            donationReceivedDialog?.dismissWithAnimation()
        }
    }

    override fun onDismiss() {
        donationReceivedDialog?.dismissWithAnimation()
    }
}
