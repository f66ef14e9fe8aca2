/*
 * Shows a confirmation dialog whose title, text and button labels are text keys passed in
 * arguments under the companion's keys. The title and text can each take one replacement pair, and
 * a flag gives the OK button a destructive style. Tapping the root view outside the content, the
 * cancel button or back all call onCancelListener and dismiss with animation. The content springs
 * from 80% to full scale once the view is created.
 */
package com.sellerex.id.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import kotlinx.android.synthetic.main.fragment_confirm_dialog.*

open class BaseConfirmDialogFragment : BaseDialogFragment() {
    var onCancelListener: ((BaseConfirmDialogFragment) -> Unit)? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            onCancelListener?.invoke(this@BaseConfirmDialogFragment)
            dismissWithAnimation()
        }

        if (arguments?.getBoolean(DESTRUCTIVE_KEY) == true) {
            ViewCompat.setBackground(okButton, ResourcesCompat.getDrawable(resources, R.drawable.button_destructive_bg, null))
            okButton?.setShadowLayer(1f, 0f, resources.getInteger(R.integer.primary_button_shadowDy).toFloat(), ResourcesCompat.getColor(resources, R.color.black, null))
        }


        // The list holds the key at index 0 and the value at index 1, and a list shorter than two
        // throws. The title passes it as a pair, while the text below passes a map.
        val replacement = arguments?.getStringArrayList(TITLE_REPLACEMENT_STRING_KEY)
                ?.let { it[0] to it[1] }

        val textKey = arguments?.getString(TITLE_KEY)
        if (textKey != null) {
            dialogTitleTextView.setTextKey(textKey, *(if (replacement != null) arrayOf(replacement) else emptyArray()))
        }

        val textReplacement = arguments?.getStringArrayList(TEXT_REPLACEMENT_STRING_KEY)
                ?.let { mapOf(it[0] to it[1]) }

        val textText = arguments?.getString(TEXT_KEY)
        if (textText != null) {
            dialogTextTextView.setTextKey(textText, textReplacement ?: emptyMap())
        }

        // Hidden when the text key is missing or empty. An empty key is still handed to setTextKey
        // above.
        dialogTextTextView.isVisible = !arguments?.getString(TEXT_KEY).isNullOrEmpty()

        val okButtonText = arguments?.getString(OK_BUTTON_KEY)
        if (okButtonText != null) {
            okButton.setTextKey(okButtonText)
        }

        val cancelButtonText = arguments?.getString(CANCEL_BUTTON_KEY)
        if (cancelButtonText != null) {
            cancelButton.setTextKey(cancelButtonText)
        }

        cancelButton.setOnClickListener {
            // Disabled on the first tap so a second tap before dismissal cannot call the listener
            // again.
            cancelButton.isEnabled = false
            onCancelListener?.invoke(this@BaseConfirmDialogFragment)
            dismissWithAnimation() }

        val content = dialogContainer

        content.scaleX = 0.8f
        content.scaleY = 0.8f

        // A damping ratio of 0.3 is under 1, so the scale overshoots past full size and bounces
        // before settling.
        SpringAnimation(content, DynamicAnimation.SCALE_X, 1f).apply {
            spring.apply {
                dampingRatio = 0.3f
                stiffness = 400f
            }
        }.start()

        SpringAnimation(content, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.apply {
                dampingRatio = 0.3f
                stiffness = 400f
            }
        }.start()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the fragment's theme and routes back through the same cancel path as the cancel
        // button. activity!! throws if the fragment is not attached.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                onCancelListener?.invoke(this@BaseConfirmDialogFragment)
                dismissWithAnimation()
            }
        }
    }

    companion object {
        const val TITLE_KEY = "titleKey"
        const val TITLE_REPLACEMENT_STRING_KEY = "titleStringKey"
        const val TEXT_KEY = "textKey"
        const val OK_BUTTON_KEY = "okButtonKey"
        const val CANCEL_BUTTON_KEY = "cancelButtonKey"
        const val TEXT_REPLACEMENT_STRING_KEY = "textStringKey"
        const val DESTRUCTIVE_KEY = "destructiveKey"
    }
}
