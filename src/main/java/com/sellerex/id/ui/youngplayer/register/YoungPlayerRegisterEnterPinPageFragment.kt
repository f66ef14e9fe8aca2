/*
 * Runs the PIN-entry step of a young player registration flow. The user types a PIN, and OK sends
 * it with the flow's email to the in-game account API's createConfirm. On success the returned
 * bind token and scid are bound, and the flow moves to its next page. Both buttons are disabled on
 * tap and re-enabled whenever a dialog reports dismissal through the DialogDismissListener
 * registered here, so an error popup gives them back. Cancel clears the pending registration and
 * goes back.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_young_player_register_enter_pin_page.view.*

internal class YoungPlayerRegisterEnterPinPageFragment : YoungPlayerRegisterFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister call in onDestroyView, so dismissal callbacks only arrive
        // while this view exists.
        getMainActivity(this)?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        view.cancelButton.setOnClickListener {
            // Disabling both buttons blocks a second tap while the action runs; dialogDismissed
            // turns them back on.
            view.okButton.isEnabled = false
            view.cancelButton.isEnabled = false
            SupercellId.clearPendingRegistration()
            getMainActivity(this)?.backAction()
        }

        view.okButton.setOnClickListener {
            view.okButton.isEnabled = false
            view.cancelButton.isEnabled = false
            createConfirm()
        }

        // Dimming is only visual and OK stays clickable, so createConfirm checks completeness
        // again and shows "invalid_pin" for a partial PIN.
        view.okButton.setDimmed(!view.pinEditText.isPinComplete())
        view.pinEditText.setOnPinChangedListener { pinEditText, _ ->
            view.okButton.setDimmed(!pinEditText.isPinComplete())
        }

        view.privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        view.privacyTextView.linksClickable = true
        // The view is hidden when the localized text is empty. The expression "game" becomes the
        // configured game name, and any other expression keeps its own text wrapped as a link to
        // the privacy URL.
        view.privacyTextView.setTextKey("young_player_register_pin_privacy_text") { textView, msg ->
            textView.visibility = if (msg.isNotEmpty()) View.VISIBLE else View.GONE
            msg.replaceExpressions { expression, spannableStringBuilder ->
                if (expression != "game") {
                    val url = SupercellId.sharedServices.localAssets.instantString("young_player_register_pin_privacy_url")
                    spannableStringBuilder.appendText(expression, URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    val instantGameLocalizedName =
                        SupercellId.sharedServices.configuration.instantGameLocalizedName
                    spannableStringBuilder.append(instantGameLocalizedName)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity(this)?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()

        view?.pinEditText?.let {
            // Posting defers the clipboard check until the view's queued work has run, rather than
            // doing it inside onResume.
            it.post {
                it.testClipboardForPin()
            }
        }
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        // Clears any PIN typed on an earlier visit, so reselecting this tab starts empty.
        view?.pinEditText?.setPin("")
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 2")
    }

    private fun updateSubtitleTextView() {
        // Without an email, the subtitle keeps whatever text it already had.
        val email = this.email ?: return

        view?.subtitleTextView?.let {
            // The email gets line-break hints and a green color, then is substituted for the
            // "email address" placeholder.
            val styledEmail = SpannableStringBuilder().appendText(
                EmailUtil.toLineBreakHintsFormattedEmail(email),
                ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            it.setTextKey("young_player_register_pin_description_v2",
                "email address" to styledEmail)
        }
    }

    private fun createConfirm() {
        val email = this.email
        // Relies on the view existing, which holds because this runs only from the OK click
        // handler.
        val pin = view!!.pinEditText.getText().toString()

        if (!view!!.pinEditText.isPinComplete()) {
            getMainActivity(this)?.showErrorMessagePopup("invalid_pin")
            return
        }

        // subscribeUiWith hands the fragment to each callback as f, and success continues with
        // bindAccount.
        SupercellId.sharedServices.ingameAccountApi.createConfirm(email, pin).subscribeUiWith(
            this,
            { f, data ->
                f.bindAccount(data.bindToken, data.scid)
            }, { f, err ->
                getMainActivity(f)?.showErrorMessagePopup(err)
            }
        )
    }

    private fun bindAccount(bindToken: String, scid: String) {
        SupercellId.bindAccount(bindToken, scid, email, true).subscribeUiWith(
            this,
            { f, _ ->
                SupercellId.clearPendingRegistration()

                // Shared services are refreshed after the bind and before moving on.
                SupercellId.updateSharedServices()
                // Accessed only for its side effect.
                SupercellId.sharedServices.getValidatedGameAccountNickname()
                // If registerFlowFragment is null, the pending registration is still cleared but
                // the page does not advance.
                f.registerFlowFragment?.moveToNext()

            }, { f, err -> getMainActivity(f)?.showErrorMessagePopup(err) }
        )
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Fires for any dismissed dialog, not only this fragment's error popups.
        view!!.okButton.isEnabled = true
        view!!.cancelButton.isEnabled = true
    }
}
