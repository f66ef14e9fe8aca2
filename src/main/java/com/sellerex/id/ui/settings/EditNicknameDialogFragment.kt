/*
 * Dialog that lets the user edit the nickname passed in through newInstance and reports the
 * outcome through the dismiss listener. onViewCreated wires up an optional length limit and the
 * prefilled text with the cursor at its end. It also sets the cancel and continue handlers, a text
 * watcher that dims continue while the input is unchanged or invalid, and a spring scale-in of the
 * dialog box. Cancel reports NEGATIVE with no name. Continue trims the input, then either shows a
 * validation error popup or reports POSITIVE with the trimmed name. Both buttons then animate the
 * dialog away.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EditNicknameDialogFragment : BaseDialogFragment() {

    /**
     * Invoked only from cancel and from a valid continue. When it is null, the outcome is dropped.
     */
    private var onDismissListener: ((dialog: EditNicknameDialogFragment, decision: Decision, newNickname: String?) -> Unit)? =
        null

    fun setOnDismissListener(onDismissListener: ((dialog: EditNicknameDialogFragment, decision: Decision, newNickname: String?) -> Unit)?) {
        this.onDismissListener = onDismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_edit_nickname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping the root view closes the dialog without notifying the listener.
        view.setOnClickListener {
            dismissWithAnimation()
        }

        val nicknameMaxLength = ProfileUtil.profileNameMaxLength
        // With no known maximum the field is left unlimited. The filter is appended, so existing
        // filters stay in place.
        if (nicknameMaxLength != null) {
            requireView().findViewById<EditText>(R.id.nickname_edit_text).apply {
                filters += InputFilter.LengthFilter(nicknameMaxLength)
            }
        }

        val currentNickname = arguments?.getString(CURRENT_NICKNAME_KEY)
        if (currentNickname != null) {
            requireView().findViewById<EditText>(R.id.nickname_edit_text)
                .setText(currentNickname)
            // Moves the cursor to the end of the prefilled name, e.g. index 3 for "Ann".
            requireView().findViewById<EditText>(R.id.nickname_edit_text)
                .setSelection(requireView().findViewById<EditText>(R.id.nickname_edit_text).text.length)
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                "Change nickname popup",
                "click",
                "Cancel"
            )
            // Disabling the button stops a second tap from calling the listener again while the
            // dismiss animation plays.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).isEnabled =
                false
            onDismissListener?.invoke(this, Decision.NEGATIVE, null)
            dismissWithAnimation()
        }


        val newNickname =
            requireView().findViewById<EditText>(R.id.nickname_edit_text).text.toString()
        // Sets the initial dimmed state from the untrimmed text, before any edit.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).setDimmed(
            newNickname == currentNickname || ProfileUtil.validationErrorForProfileName(
                newNickname
            ) != null
        )

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button)
            .setOnClickListener {

                val newNicknameClick =
                    requireView().findViewById<EditText>(R.id.nickname_edit_text).text.toString()
                        .trim()

                // The comparison happens after trimming, so " Ann " with current name "Ann" does
                // nothing, with no analytics and no validation.
                if (newNicknameClick == currentNickname) {
                    return@setOnClickListener  // Do nothing if the nick name was the same
                }

                SupercellId.sharedServices.analytics.trackEvent(
                    "Change nickname popup",
                    "click",
                    "Continue"
                )

                // Validation runs again here because the click handler does not check the dimmed
                // state. An error keeps the dialog open and shows a popup.
                val validationError = ProfileUtil.validationErrorForProfileName(newNicknameClick)
                if (validationError != null) {
                    getMainActivity()?.showErrorMessagePopup(validationError)
                } else {
                    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).isEnabled =
                        false
                    onDismissListener?.invoke(this, Decision.POSITIVE, newNicknameClick)
                    dismissWithAnimation()
                }
            }

        requireView().findViewById<EditText>(R.id.nickname_edit_text).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The text is trimmed first, so adding only surrounding whitespace to the current
                // name keeps continue dimmed.
                val newText = editable?.toString()?.trim()
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).setDimmed(
                    newText == null || newText == currentNickname || ProfileUtil.validationErrorForProfileName(
                        newText
                    ) != null
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        with(requireView().findViewById<LinearLayout>(R.id.dialog_container)) {
            // The dialog box starts at 80% size and springs to full size. A damping ratio of 0.3
            // lets it overshoot and bounce before it settles.
            scaleX = 0.8f
            scaleY = 0.8f

            SpringAnimation(this, SpringAnimation.SCALE_X, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }

            SpringAnimation(this, SpringAnimation.SCALE_Y, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
        }
    }

    companion object {
        private const val CURRENT_NICKNAME_KEY = "currentNicknameKey"

        @JvmStatic
        fun newInstance(currentNickname: String?) =
            EditNicknameDialogFragment().apply {
                // With a null nickname no arguments are set. The field then starts empty, and any
                // valid name can be submitted.
                if (currentNickname != null) {
                    arguments = Bundle().apply {
                        putString(CURRENT_NICKNAME_KEY, currentNickname)
                    }
                }
            }
    }
}
