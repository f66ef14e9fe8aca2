/*
 * Builds and runs a dialog with a single confirm action. Builder packs the title, text and button
 * keys, optional replacement pairs and a destructive flag into the argument Bundle. onViewCreated
 * wires the OK button so one tap disables it, reports to onConfirmListener, then fades the dialog
 * out.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.collections.arrayListOf

class ConfirmDialogFragment : BaseConfirmDialogFragment() {

    var onConfirmListener: ((ConfirmDialogFragment) -> Unit)? = null
    /**
     * The JVM name differs because the setter generated for the var already has the signature
     * setOnConfirmListener(Function1). Java callers see this function as onConfirm.
     */
    @JvmName("onConfirm") fun setOnConfirmListener(listener: (ConfirmDialogFragment) -> Unit) { onConfirmListener = listener }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
            .setOnClickListener {
                val okButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
                // Disabling first means a second tap during the fade-out cannot call the listener
                // again.
                okButton.isEnabled = false
                onConfirmListener?.invoke(this)
                dismissWithAnimation()
            }
    }

    class Builder(
        private val titleKey: String,
        private val okButtonKey: String,
        private val cancelButtonKey: String
    ) {
        private var textKey: String? = null

        private var titleReplacement: Pair<String, String>? = null

        private var textReplacement: Pair<String, String>? = null
        private var destructive = false

        fun textKey(textKey: String): Builder {
            this.textKey = textKey
            return this
        }

        fun titleReplacement(titleReplacement: Pair<String, String>): Builder {
            this.titleReplacement = titleReplacement
            return this
        }

        fun textReplacement(textReplacement: Pair<String, String>): Builder {
            this.textReplacement = textReplacement
            return this
        }

        fun destructive(destructive: Boolean): Builder {
            this.destructive = destructive
            return this
        }

        fun build(): ConfirmDialogFragment {
            val confirmDialogFragment = ConfirmDialogFragment()
            // A newly constructed fragment has no arguments yet, so this normally starts from a
            // fresh Bundle.
            val arguments = confirmDialogFragment.arguments ?: Bundle()

            arguments.putString("titleKey", titleKey)
            arguments.putString("textKey", textKey)
            arguments.putString("okButtonKey", okButtonKey)
            arguments.putString("cancelButtonKey", cancelButtonKey)
            // A replacement pair is stored as a two-element list, e.g. ("a" to "b") becomes ["a",
            // "b"]. With no pair set, null is stored under the key.
            arguments.putStringArrayList(
                "titleStringKey",
                titleReplacement?.let { arrayListOf(it.first, it.second) })
            arguments.putStringArrayList(
                "textStringKey",
                textReplacement?.let { arrayListOf(it.first, it.second) })
            // Stays false unless destructive(true) was called.
            arguments.putBoolean("destructiveKey", destructive)

            confirmDialogFragment.arguments = arguments

            return confirmDialogFragment
        }
    }
}
