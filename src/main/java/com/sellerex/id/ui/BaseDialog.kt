/*
 * Tells SupercellId when the dialog's window starts and stops, reporting start after super.onStart
 * and stop before super.onStop.
 */
package com.sellerex.id.ui

import android.app.Activity
import android.app.Dialog
import com.sellerex.id.SupercellId

open class BaseDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    override fun onStart() {
        super.onStart()
        SupercellId.onWindowClientStart()
    }

    override fun onStop() {
        SupercellId.onWindowClientStop()
        super.onStop()
    }
}
