/*
 * Shows a dialog with a title, a text and one button, each given as a text key that newInstance
 * stores in the arguments. onViewCreated wires the button to dismiss, springs the container in
 * from 0.8 scale, and resolves the three keys into the views. On dismissal it tells the main
 * activity through infoDialogDismissed.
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
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.util.addArgument
import com.sellerex.id.view.WidthAdjustingMultilineButton

class InfoTextAndButtonDialogFragment : BaseDialogFragment() {

    companion object {
        private const val TITLE = "title"
        private const val TEXT = "text"
        private const val BUTTON = "button"

        @JvmStatic
        fun newInstance(titleKey: String, textKey: String, buttonKey: String) : InfoTextAndButtonDialogFragment {
            val fragment = InfoTextAndButtonDialogFragment()
            // Only the keys are stored here; they are resolved to text in onViewCreated.
            fragment.addArgument(TITLE, titleKey)
                    .addArgument(TEXT, textKey)
                    .addArgument(BUTTON, buttonKey)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = arguments?.getString(TITLE)
        val text = arguments?.getString(TEXT)
        val button = arguments?.getString(BUTTON)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).setOnClickListener {
            // Disabling the button first stops repeated taps from starting the dismissal again
            // while the exit animation runs.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).isEnabled = false

            dismissWithAnimation()
        }

        requireView().findViewById<LinearLayout>(R.id.errorContainer).run {
            scaleX = 0.8f
            scaleY = 0.8f

            SpringAnimation(this, SpringAnimation.SCALE_X, 1f).apply {
                spring.apply {
                    // A damping ratio of 0.3 lets the scale overshoot 1 and bounce visibly before
                    // settling.
                    dampingRatio = 0.3f
                    stiffness = 400f
                }
            }.start()

            SpringAnimation(this, SpringAnimation.SCALE_Y, 1f).apply {
                spring.apply {
                    dampingRatio = 0.3f
                    stiffness = 400f
                }
            }.start()
        }

        // If any key is null or empty, none of the three is set and every view keeps its layout
        // default.
        if (!title.isNullOrEmpty() && !text.isNullOrEmpty() && !button.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.errorTitleTextView).apply {
                setTextKey(title)
            }

            requireView().findViewById<TextView>(R.id.errorTextTextView).apply {
                // Only the body text goes through the bold-replacement variant.
                setTextKeyBoldReplacements(text)
            }

            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).apply {
                setTextKey(button)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // If getMainActivity returns null, nothing is notified.
        getMainActivity()?.infoDialogDismissed(this)
    }
}
