/*
 * Shows a dialog whose body is a caller-chosen layout inside a shared frame with a title, a text
 * and one button. newInstance stores the layout id and three text keys as arguments, and
 * onCreateView inflates the frame with the custom layout inside it. onViewCreated hands the view
 * to the caller, wires the button, starts a springy scale-in and applies the texts. On dismissal,
 * the base listener runs first, then the main activity is told.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.util.addArgument
import com.sellerex.id.view.WidthAdjustingMultilineButton

class CustomDialogFragment : BaseDialogFragment() {
    /**
     * Invoked on the button tap, just before the dialog fades out.
     */
    private var onButtonClickListener: (() -> Unit)? = null
    private var onViewCreatedListener: ((CustomDialogFragment, view: View) -> Unit)? = null

    fun setOnViewCreatedListener(onViewCreatedListener: ((CustomDialogFragment, view: View) -> Unit)?) {
        this.onViewCreatedListener = onViewCreatedListener
    }

    fun setOnButtonClickListener(onButtonClickListener: (() -> Unit)?) {
        this.onButtonClickListener = onButtonClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without arguments no view is created. The framework then skips onViewCreated, so none of
        // the setup there runs.
        arguments?.let { arguments ->
            val resId = arguments.getInt(CUSTOM_VIEW)

            val view = inflater.inflate(R.layout.fragment_custom_dialog, container, false)
            // Because attachToRoot is true, the custom layout becomes a child of the custom_view
            // frame; the outer frame is what gets returned.
            inflater.inflate(resId, view.findViewById<FrameLayout>(R.id.custom_view), true)

            return view
        } ?: run {
            return null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs before the texts below are applied. Any title, text or button text it sets is
        // overwritten when all three keys are present.
        onViewCreatedListener?.invoke(this, view)

        val titleRes = arguments?.getString(TITLE)
        val textRes = arguments?.getString(TEXT)
        val buttonRes = arguments?.getString(BUTTON)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.button)
            .setOnClickListener {
                val okButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.button)
                // Disabled first so a repeated tap during the fade-out cannot fire the listener
                // twice.
                okButton.isEnabled = false
                onButtonClickListener?.invoke()
                dismissWithAnimation()
            }

        val container = requireView().findViewById<LinearLayout>(R.id.container)

        container.apply {
            // Both axes start at 80% scale and spring to 1. A damping ratio of 0.3 is below 1, so
            // the container overshoots full size and oscillates before settling.
            scaleX = 0.8F
            scaleY = 0.8F

            SpringAnimation(container, SpringAnimation.SCALE_X, 1F).apply {
                spring.apply {
                    dampingRatio = 0.3F
                    stiffness = 400F
                }
            }.start()

            SpringAnimation(container, SpringAnimation.SCALE_Y, 1F).apply {
                spring.apply {
                    dampingRatio = 0.3F
                    stiffness = 400F
                }
            }.start()
        }

        // Texts are applied only when all three keys are non-empty. If any key is missing, all
        // three views keep their layout text.
        if (!titleRes.isNullOrEmpty() && !textRes.isNullOrEmpty() && !buttonRes.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.title).apply {
                setTextKey(titleRes)
            }
            requireView().findViewById<TextView>(R.id.text).apply {
                setTextKeyBoldReplacements(textRes)
            }
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
                setTextKey(buttonRes)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Calling super first lets the base dismiss listener run before the main activity is
        // notified. That notification is skipped when getMainActivity() returns null.
        super.onDismiss(dialog)

        val mainActivity = getMainActivity()
        mainActivity?.infoDialogDismissed(this)
    }

    companion object {
        private const val BUTTON = "button"
        private const val CUSTOM_VIEW = "custom_view"
        private const val TEXT = "text"
        private const val TITLE = "title"

        @JvmStatic
        fun newInstance(customView: Int, titleKey: String, textKey: String, buttonKey: String): CustomDialogFragment =
            CustomDialogFragment()
                .addArgument(CUSTOM_VIEW, customView)
                .addArgument(TITLE, titleKey)
                .addArgument(TEXT, textKey)
                .addArgument(BUTTON, buttonKey)
    }
}
