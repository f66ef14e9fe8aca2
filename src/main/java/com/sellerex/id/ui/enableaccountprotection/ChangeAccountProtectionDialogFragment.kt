/*
 * Shows a modal with three choices (cancel, reset, deactivate) and reports the chosen
 * AccountProtectionDecision to one callback before animating itself away. The owner registers that
 * callback through setOnDismissListener. Each click reads the field at tap time, so a listener set
 * after the dialog is shown still receives later taps. Every button logs an analytics event,
 * disables itself, notifies the listener and then starts dismissWithAnimation. On creation the
 * dialog container pops in from 80% scale with a spring.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ChangeAccountProtectionDialogFragment : BaseDialogFragment() {
    /**
     * Holds at most one callback, and a new call replaces it. When it is null, the buttons still
     * log and dismiss, but no decision is delivered.
     */
    private var onDismissListener: ((ChangeAccountProtectionDialogFragment, AccountProtectionDecision) -> Unit)? = null

    fun setOnDismissListener(onDismissListener: ((ChangeAccountProtectionDialogFragment, AccountProtectionDecision) -> Unit)?) {
        this.onDismissListener = onDismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_change_account_protection_dialog,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Taps on the root view that no child handles dismiss the dialog without calling the
        // listener, so the owner receives no decision on this path.
        view.setOnClickListener {
            dismissWithAnimation()
        }

        val title = view.findViewById<TextView>(R.id.title)
        title.setTextKey("account_protection_reset_dialog_heading")

        val cancelButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button)
        cancelButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click", "Cancel")
            // A disabled button stops dispatching clicks, so a second tap on the same button
            // during the dismiss animation cannot report the decision twice.
            cancelButton.isEnabled = false
            onDismissListener?.invoke(this, AccountProtectionDecision.CANCEL)
            dismissWithAnimation()
        }

        val resetButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.reset_button)
        resetButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click", "Reset")
            resetButton.isEnabled = false
            onDismissListener?.invoke(this, AccountProtectionDecision.RESET)
            dismissWithAnimation()
        }

        val deactivateButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.deactivate_button)
        deactivateButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click", "Deactivate")
            deactivateButton.isEnabled = false
            onDismissListener?.invoke(this, AccountProtectionDecision.DEACTIVATE)
            dismissWithAnimation()
        }

        val dialogContainer = view.findViewById<LinearLayout>(R.id.dialog_container)
        // The container starts at 0.8 scale and springs to 1. A damping ratio of 0.3 is below 1,
        // so it overshoots past full size and oscillates briefly before settling.
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f

        // X and Y use separate springs with identical parameters, so both axes move in step and
        // scaling stays uniform.
        SpringAnimation(dialogContainer, SpringAnimation.SCALE_X, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }

        SpringAnimation(dialogContainer, SpringAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }
    }

    companion object {
        @JvmStatic fun newInstance() = ChangeAccountProtectionDialogFragment()
    }
}
