/*
 * Formats a label as its text followed by an arrow image: two spaces are appended and the last one
 * is covered by a bottom-aligned ImageSpan, so the first space stays as a gap.
 */
package com.sellerex.id.ui.profileselector

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import com.sellerex.id.util.DrawableUtil

internal object ArrowSuffixTextFormatter : (TextView, String) -> SpannableStringBuilder {
    override fun invoke(view: TextView, value: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder().append(value).append("  ")

        // Without a context, only the text and two plain spaces are returned.
        view.context?.let { context ->
            val arrowDrawable = DrawableUtil.getRegisterArrowBitmap(context)
            spannable.setSpan(ImageSpan(context, arrowDrawable, ImageSpan.ALIGN_BOTTOM),
                    spannable.length - 1, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
