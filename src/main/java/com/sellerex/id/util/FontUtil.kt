/*
 * Sets a font on a TextView and attaches a TextWatcher that handles Arabic-script text.
 * applyFixes, reached from both setters, also swaps START/END gravity for LEFT/RIGHT below API 17.
 * The watcher's isAllCaps flag links its callbacks: onTextChanged turns off the view's all-caps
 * once Arabic text appears, and afterTextChanged then uppercases the text itself with the
 * configured locale and puts an ArabicSpan on each Arabic run.
 */
package com.sellerex.id.util

import android.graphics.Typeface
import android.os.Build
import android.text.Annotation
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.SupercellId

fun TextView.applyFont(font: Int) = applyTypeface(ResourcesCompat.getFont(context, font))

fun TextView.applyTypeface(typeface: Typeface?) {
    setTypeface(typeface)
    applyFixes()
}

/**
 * Matches runs of characters from U+0600 to U+06FF, allowing a single space or zero-width
 * non-joiner between words, so a whole phrase becomes one match.
 */
private val regex =
    "[\\u0600-\\u06FF]+([\\u0020\\u200c][\\u0600-\\u06FF]+)*".toRegex(RegexOption.IGNORE_CASE)
private val isRtlSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
fun TextView.applyFixes(): TextView {


    //Next fix will be only applied if rtl is not supported.
    if (!isRtlSupported) {

        replaceGravity(Gravity.START, Gravity.LEFT) //Start is not supported in lower versions
        replaceGravity(Gravity.END, Gravity.RIGHT) //End is not supported in lower versions

    }

    addTextChangedListener(object : TextWatcher {

        var isAllCaps = false

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {

            if (s != null) {
                if (s.contains(regex) && TextViewCompatExtensions.isAllCaps(this@applyFixes)) {
                    this@applyFixes.isAllCaps = false
                    isAllCaps = true
                }
            }

        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun afterTextChanged(s: Editable?) {

            if (s == null) return

            // An Editable already carrying the marker annotation is skipped; the marker is set
            // before the replace below, which fires this watcher again.
            if (s.getSpans(0, s.length, Annotation::class.java)
                    .any { it.key == "SupercellIdApplyFixes" }
            ) return

            s.setSpan(
                Annotation("SupercellIdApplyFixes", "true"),
                0,
                s.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            if (isAllCaps && s.toString() != s.toString()
                    .toUpperCase(SupercellId.sharedServices.configuration.locale)
            ) {
                s.replace(0, s.length, s.toString().toUpperCase(SupercellId.sharedServices.configuration.locale))
            }

            regex.findAll(s).forEach {

                // The regex range end is inclusive while setSpan's end is exclusive, so a match
                // over 3..7 gets a span from 3 to 8.
                s.setSpan(
                    ArabicSpan(),
                    it.range.first,
                    it.range.last + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

            }


        }


    })


    return this
}

/**
 * Replaces [oldGravity] with [newGravity] if it is set
 */
private fun TextView.replaceGravity(oldGravity: Int, newGravity: Int) {
    if (gravity and oldGravity == oldGravity) {
        // XOR clears the old flag bits, then OR sets the new ones.
        gravity = gravity xor oldGravity or newGravity
    }
}
