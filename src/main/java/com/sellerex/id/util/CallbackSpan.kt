/*
 * A clickable text span that runs the given lambda on each click.
 */
package com.sellerex.id.util

import android.text.style.ClickableSpan
import android.view.View

class CallbackSpan(val callback: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        callback()
    }
}
