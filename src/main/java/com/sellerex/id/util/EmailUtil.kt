package com.sellerex.id.util

import android.util.Patterns

internal object EmailUtil {
    fun isValidEmailAddress(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Puts a zero-width space before each '@' and '.', so a long address wraps at those points.
     */
    fun toLineBreakHintsFormattedEmail(email: String): String =
        email.replace("@", "\u200B@").replace(".", "\u200B.")
}
