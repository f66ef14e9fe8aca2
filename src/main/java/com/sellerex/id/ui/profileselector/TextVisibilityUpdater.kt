/*
 * Text callback that shows a view when its resolved text is non-empty and removes it otherwise.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import android.widget.TextView

internal object TextVisibilityUpdater : (TextView, CharSequence) -> Unit {
    override fun invoke(textView: TextView, value: CharSequence) {
        textView.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
