package com.sellerex.id.ui.ingame.notification

import android.app.Activity
import android.os.Handler

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification

import java.lang.ref.WeakReference

internal fun Activity.sendDelayedNotification(notification: IdNotification) {
    // A weak reference lets the activity be freed during the 500 ms delay; if it is gone by then,
    // the notification is dropped.
    val weakSelf = WeakReference(this)
    runOnUiThread {
        Handler().postDelayed({
            weakSelf.get()?.apply {
                SupercellId.sharedServices.notificationQueue.handleNotification(this, notification)
            }
        }, 500)
    }
}
