/*
 * Shows a received-purchases notification as a separate PurchasesReceivedDialog; the view placed
 * in the notification dialog is only an empty placeholder. onStart shows that dialog and reports
 * "show". Its dismiss listener clears purchasesReceivedDialog, removes this view, forwards
 * matching products to the game and acknowledges "dismiss". onDismiss only starts the dialog's
 * closing animation.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.IdShopProduct

class PurchasesReceivedNotificationView(dialog: NotificationDialog, val purchasesReceived: IdNotification.VisibleNotification.PurchasesReceived) : NotificationDialog.NotificationView(dialog, purchasesReceived) {

    var purchasesReceivedDialog: PurchasesReceivedDialog? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return View(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(0, 0)
        }
    }

    override fun onViewCreated(view: View) {
    }

    override fun onStart() {
        val dialog = this.dialog.activity.let { activity -> PurchasesReceivedDialog(activity, purchasesReceived) }
        dialog.setOnDismissListener {
            purchasesReceivedDialog = null
            this.dialog.removeNotificationView(this)
            // Only items whose applications include the current game are forwarded, counted per
            // productId; e.g. three items of product A and one of B give IdShopProduct(A, 3) and
            // IdShopProduct(B, 1). If none match, no call is made.
            dialog.purchasesReceived.shopItems.filter { it.applications.contains(SupercellId.sharedServices.configuration.game) }.takeIf { it.isNotEmpty() }?.let { shopItems ->
                SupercellId.purchasesReceivedNotification(*shopItems.groupBy { it.productId }
                    .map { IdShopProduct(it.key, it.value.size) }
                    .toTypedArray()
                )
            }
            SupercellId.sharedServices.eventApi.setAcknowledged("dismiss", dialog.purchasesReceived.token)
        }
        dialog.show()
        purchasesReceivedDialog = dialog

        SupercellId.sharedServices.analytics.trackEvent("Purchases Received Notification", "show")
        SupercellId.sharedServices.eventApi.setAcknowledged("show", purchasesReceived.token)
    }

    override fun onDismiss() {
        purchasesReceivedDialog?.dismissWithAnimation()
    }
}
