/*
 * Shows a two-button dialog and reports which button was tapped. Builder stores the title, text
 * and button keys plus optional replacement pairs as arguments. onViewCreated maps cancel to
 * Decision.NEGATIVE and OK to Decision.POSITIVE, passing the fragment to onDecisionListener before
 * fading it out.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.collections.arrayListOf

internal class DecisionDialogFragment : BaseConfirmDialogFragment() {

    var onDecisionListener: ((DecisionDialogFragment, Decision) -> Unit)? = null
    /**
     * Renamed on the JVM to onDecision because the setter generated for onDecisionListener has the
     * same signature.
     */
    @JvmName("onDecision") fun setOnDecisionListener(listener: (DecisionDialogFragment, Decision) -> Unit) { onDecisionListener = listener }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)
            .setOnClickListener {
                val cancelButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)
                // Only the tapped button is disabled, so a repeat tap on it during the fade-out
                // cannot report again.
                cancelButton.isEnabled = false
                onDecisionListener?.invoke(this, Decision.NEGATIVE)
                dismissWithAnimation()
            }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
            .setOnClickListener {
                val okButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
                okButton.isEnabled = false
                onDecisionListener?.invoke(this, Decision.POSITIVE)
                dismissWithAnimation()
            }
    }

    /**
     * Works like the confirm builder but has no destructive flag. The three constructor keys are
     * required and everything else is optional.
     */
    class Builder(
        private val titleKey: String,
        private val okButtonKey: String,
        private val cancelButtonKey: String
    ) {
        private var textKey: String? = null

        private var titleReplacement: Pair<String, String>? = null

        private var textReplacement: Pair<String, String>? = null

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

        fun build(): DecisionDialogFragment {
            val decisionDialogFragment = DecisionDialogFragment()
            // A fresh fragment normally has no arguments, so a new Bundle is used.
            val arguments = decisionDialogFragment.arguments ?: Bundle()

            arguments.putString("titleKey", titleKey)
            arguments.putString("textKey", textKey)
            arguments.putString("okButtonKey", okButtonKey)
            arguments.putString("cancelButtonKey", cancelButtonKey)
            // Each replacement pair becomes a two-element list [first, second]. An unset pair
            // stores null under its key.
            arguments.putStringArrayList(
                "titleStringKey",
                titleReplacement?.let { arrayListOf(it.first, it.second) })
            arguments.putStringArrayList(
                "textStringKey",
                textReplacement?.let { arrayListOf(it.first, it.second) })

            decisionDialogFragment.arguments = arguments

            return decisionDialogFragment
        }
    }
}
