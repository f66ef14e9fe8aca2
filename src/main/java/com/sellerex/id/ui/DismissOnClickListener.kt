/*
 * Stateless listener: any click, from any view, triggers the shared dismiss call.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

object DismissOnClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.dismiss()
    }
}
