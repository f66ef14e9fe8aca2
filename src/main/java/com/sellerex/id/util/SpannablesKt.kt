/*
 * Appends text to a SpannableStringBuilder and styles only the new text, because the old length is
 * recorded as the span start before appending. The typeface and color overload turns its non-null
 * arguments into spans flagged SPAN_EXCLUSIVE_EXCLUSIVE and passes them to the vararg overload.
 */
package com.sellerex.id.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

fun SpannableStringBuilder.appendText(
    text: CharSequence,
    vararg what: Pair<Any, Int>
): SpannableStringBuilder {
    val start = length
    append(text)
    what.forEach { (span, flags) ->
        setSpan(span, start, length, flags)
    }

    return this
}

fun SpannableStringBuilder.appendText(
    text: CharSequence,
    what: Any,
    flags: Int
): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(what, start, length, flags)

    return this
}

fun SpannableStringBuilder.appendText(
    text: CharSequence,
    typeface: Typeface?,
    @ColorInt color: Int?
): SpannableStringBuilder {
    // If both typeface and color are null, the list is empty and the text is appended without
    // styling.
    val spans = listOf(
        typeface?.let { CustomTypefaceSpan(it) },
        color?.let { ForegroundColorSpan(it) }
    )
        .filterNotNull()
        .map { Pair(it, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }

    return appendText(text, *spans.toTypedArray())
}
