/*
 * Shows a confirmation dialog for changing the account email, with the current email greyed out
 * inside the title text. Tapping the background, "No", or a successful "Yes" closes it with
 * dismissWithAnimation. "No" and a successful "Yes" also report the choice through
 * onDismissListener. "Yes" first asks the account API to start PIN authentication for the current
 * email and forwards the returned id. The email comes only from the arguments bundle written by
 * newInstance.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.failUi
import com.sellerex.id.util.successUi
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ChangeEmailDialogFragment : BaseDialogFragment() {

    companion object {

        private const val CURRENT_EMAIL_KEY = "currentEmailKey"

        @JvmStatic
        fun newInstance(currentEmail: String): ChangeEmailDialogFragment {
            // Keeping the email in the arguments bundle, not a field, lets onViewCreated read it
            // back under CURRENT_EMAIL_KEY.
            val fragment = ChangeEmailDialogFragment()
            val bundle = Bundle()
            bundle.putString(CURRENT_EMAIL_KEY, currentEmail)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Receives the fragment, the decision, the email and the PIN authentication id. The id is null
     * for NEGATIVE and comes from the API result for POSITIVE.
     */
    var onDismissListener: ((ChangeEmailDialogFragment, decision: Decision, currentEmail: String, pinAuthenticationId: String?) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_email_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A click on the root view closes the dialog without calling onDismissListener.
        view.setOnClickListener {
            dismissWithAnimation()
        }

        val currentEmail = arguments?.getString(CURRENT_EMAIL_KEY)
        // Without the email argument, the title, both buttons and the pop-in animation are all
        // left unset.
        if (currentEmail != null) {
            view.findViewById<TextView>(R.id.title).setTextKey("account_settings_change_email_popup_title",
                    "email address" to SpannableStringBuilder().appendText(EmailUtil.toLineBreakHintsFormattedEmail(currentEmail),
                            ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.gray40, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))

            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Change Email Progress Step 1", "click", "No")

                // Disabling the button before reporting keeps a second tap from calling the
                // listener twice.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
                onDismissListener?.invoke(this@ChangeEmailDialogFragment, Decision.NEGATIVE, currentEmail, null)
                dismissWithAnimation()
            }

            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Change Email Progress Step 1", "click", "Yes")

                // The button stays disabled while the request runs. On failure the dialog closes
                // at once, the error goes to the main activity's popup, and onDismissListener is
                // not called.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
                SupercellId.sharedServices.accountApi.emailChange.startPinAuthenticationForCurrentEmail(currentEmail).successUi {
                    onDismissListener?.invoke(this, Decision.POSITIVE, currentEmail, it)
                    dismissWithAnimation()
                }.failUi {
                    dismiss()
                    getMainActivity(this)?.showErrorMessagePopup(it)
                }
            }

            // Springy pop-in of the dialog from 80% to full size
            val dialogContainer: LinearLayout = view.findViewById(R.id.dialog_container)
            dialogContainer.scaleX = 0.8f
            dialogContainer.scaleY = 0.8f

            val springScaleX = SpringAnimation(dialogContainer, SpringAnimation.SCALE_X, 1.0f)
            // A damping ratio of 0.3 lets the scale overshoot 1.0 and settle back. Both axes use
            // the same spring values, so they stay in step.
            springScaleX.spring.dampingRatio = 0.3f
            springScaleX.spring.stiffness = 400f
            springScaleX.start()

            val springScaleY = SpringAnimation(dialogContainer, SpringAnimation.SCALE_Y, 1.0f)
            springScaleY.spring.dampingRatio = 0.3f
            springScaleY.spring.stiffness = 400f
            springScaleY.start()
        }
    }
}
