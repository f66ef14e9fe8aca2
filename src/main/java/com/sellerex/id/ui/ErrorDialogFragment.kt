/*
 * Shows a NormalizedError as an animated dialog. newInstance stores the error in the fragment
 * arguments, and onViewCreated reads it back to fill the title, text and button labels through
 * setTextKey. It then springs the content container from 80% to full size. The OK button dismisses
 * the dialog with an animation, and onDismiss reports the dismissal to the main activity through
 * infoDialogDismissed.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.addArgument
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ErrorDialogFragment : BaseDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(error: NormalizedError): ErrorDialogFragment = ErrorDialogFragment().addArgument(ERROR, error)

        private const val ERROR = "error"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_error_dialog, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val error: NormalizedError? = arguments?.getParcelable(ERROR)
        if (error != null) {
            requireView().findViewById<TextView>(R.id.errorTitleTextView).setTextKey(error.titleKey)
            // The optional replacement is spread as zero or one vararg argument, so a null
            // textReplacement passes no substitution at all.
            requireView().findViewById<TextView>(R.id.errorTextTextView).setTextKey(error.textKey, *(error.textReplacement?.let { arrayOf(it) } ?: emptyArray()))
            // A blank or empty buttonKey falls back to the generic button key, so the button is
            // never left without a label.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).setTextKey(error.buttonKey.takeIf(String::isNotBlank) ?: "api_error_generic_btn")
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).setOnClickListener {
            // Disabling the button first keeps further taps from calling dismissWithAnimation
            // again while the dialog closes.
            it.apply { isEnabled = false }
            dismissWithAnimation()
        }

        val errorContainer: LinearLayout = requireView().findViewById<LinearLayout>(R.id.errorContainer)
        // Both axes start at 0.8 and use identical springs with damping 0.3, so they overshoot 1.0
        // and settle in step as one uniform pop.
        errorContainer.scaleX = 0.8F
        errorContainer.scaleY = 0.8F
        SpringAnimation(errorContainer, SpringAnimation.SCALE_X, 1.0f).also {
            it.spring.apply {
                this.dampingRatio = 0.3F
                stiffness = 400F
            }
            it.start()
        }
        SpringAnimation(errorContainer, SpringAnimation.SCALE_Y, 1.0f).also {
            it.spring.apply {
                this.dampingRatio = 0.3F
                stiffness = 400F
            }
            it.start()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        getMainActivity(this)?.infoDialogDismissed(this)
    }
}
