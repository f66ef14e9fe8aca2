/*
 * Single-button dialog in the email-change flow. Its button logs an analytics click, disables
 * itself and dismisses the dialog with animation. On view creation, the dialog container is shrunk
 * to 80% scale. Two springs, one for each axis and with the same settings, then grow it back to
 * full size.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment

class ChangeEmailContactPlayerSupportDialogFragment : BaseDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = ChangeEmailContactPlayerSupportDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_contact_player_support_dialog,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.positive_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Email No Access to Current Email", "click", "Okay")

            // Disabled before dismissing, so a second tap during the dismissal cannot log the
            // event again.
            it.isEnabled = false
            dismissWithAnimation()
        }

        val dialogBackground = view.findViewById<LinearLayout>(R.id.dialog_container)

        // Starting at 0.8 with a damping ratio of 0.3, which is below 1, makes the scale overshoot
        // 1 and bounce before it settles.
        dialogBackground.scaleX = 0.8f
        dialogBackground.scaleY = 0.8f

        SpringAnimation(dialogBackground, SpringAnimation.SCALE_X, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }

        SpringAnimation(dialogBackground, SpringAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }
    }
}
