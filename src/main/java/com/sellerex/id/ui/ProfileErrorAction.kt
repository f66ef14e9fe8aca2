/*
 * Error action that shows a popup for the exception; its callback runs the shared dismiss call.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId

object ProfileErrorAction : (MainActivity, Exception) -> Unit {

    override fun invoke(activity: MainActivity, exception: Exception) {
        activity.showErrorMessagePopup(exception) { SupercellId.dismiss() }
    }
}
