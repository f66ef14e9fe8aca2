/*
 * Upper-cases text in the configured locale; the TextView argument is ignored.
 */
package com.sellerex.id.ui.game

import android.widget.TextView

import com.sellerex.id.SupercellId

internal object UpperCaseText : (TextView, String) -> String {
    override fun invoke(textView: TextView, text: String): String {
        return text.toUpperCase(SupercellId.sharedServices.configuration.locale)
    }
}
