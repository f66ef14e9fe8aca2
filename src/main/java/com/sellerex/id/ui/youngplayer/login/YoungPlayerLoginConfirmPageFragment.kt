/*
 * Shows the confirm step of a young player login flow and sends the login confirmation when the
 * player accepts. The inherited bound flag picks one of two layouts: a load-game prompt, or a
 * connect-game prompt with account details, level, email and a privacy link. Both buttons are
 * disabled on tap and only dialogDismissed turns them back on. The server's reply decides the next
 * step: a Load result loads the account and closes the UI, while a Bind result binds the account
 * first and then advances the flow.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.bold
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.appendText
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_young_player_login_confirm_page.*

class YoungPlayerLoginConfirmPageFragment : YoungPlayerLoginFlowPageFragment(),
        DialogDismissListener {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_young_player_login_confirm_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registering here and unregistering in onDestroyView lets a dismissed dialog, such as the
        // error popup, re-enable the buttons while the view exists.
        getMainActivity()?.registerDialogDismissListener(this)

        updateTitleAndSubtitleTextViews()

        // Both buttons are disabled first so repeated taps cannot clear the pending login or go
        // back twice.
        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }

        // The buttons stay disabled while the request runs; only dialogDismissed enables them
        // again.
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            loginConfirm()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    // Texts are rebuilt each time before the tab is shown, so they follow the current bound and
    // system values rather than those at view creation.
    override fun onTabWillBecomeSelected() {
        updateTitleAndSubtitleTextViews()
    }

    override fun onTabSelected() {
        // A view event is tracked every time this tab is selected, not only the first time.
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step 3")
    }

    private fun updateTitleAndSubtitleTextViews() {
        // The subtitle is visible only when bound, and the account container only when not bound.
        subtitleTextView?.visibility = if (bound) View.VISIBLE else View.GONE

        gameAccountContainer?.visibility = if (bound) View.GONE else View.VISIBLE
        // Info and privacy texts start hidden; in the unbound branch their text callbacks show
        // them again when the localized value is not empty.
        infoTextView?.visibility = View.GONE
        privacyTextView?.visibility = View.GONE

        if (bound) {
            illustrationImageView?.setSrcKey("login_confirm_load_game_illustration.png")
            titleTextView?.setTextKey("young_player_log_in_load_game_heading")
            subtitleTextView?.setTextKey("young_player_log_in_load_game_description")
            cancelButton?.setTextKey("young_player_log_in_load_game_btn_cancel")
            okButton?.setTextKey("young_player_log_in_load_game_btn_confirm")
        } else {
            // The game name falls back to the configured game when system or its game is null, and
            // it builds the icon key, e.g. AppIcon_ followed by that name and .png.
            val game = system?.game ?: SupercellId.sharedServices.configuration.game
            illustrationImageView?.setSrcKey("login_confirm_connect_game_illustration.png")
            titleTextView?.setTextKey("young_player_log_in_connect_game_heading")
            systemImageView?.setSrcKey("AppIcon_$game.png")
            systemNameLabel?.setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)

            // When system has no username, the configured nickname is used, and a blank result
            // hides the nickname label.
            val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname

            systemNicknameLabel?.text = username
            systemNicknameLabel?.isVisible = !username.isNullOrBlank()

            val progress = system?.progress

            // A level line needs both a non-blank name and progress; otherwise any pending key is
            // cleared, the text emptied and the label hidden.
            if (username.isNullOrBlank() || progress == null) {
                systemLevelLabel?.clearPendingTextKey()
                systemLevelLabel?.text = null
                systemLevelLabel?.isGone = true
            } else {
                // Progress values become text arguments keyed by their 1-based position
                val args = progress.mapIndexed { index, value -> (index + 1).toString() to value }.toMap()
                // For progress of two values, args maps "1" to the first and "2" to the second,
                // and the text key is chosen per game.
                systemLevelLabel?.setTextKey("player_level_info_$game", args)
                systemLevelLabel?.isVisible = true
            }

            contactDetailLabel?.text = email

            // Every expression placeholder in this text is replaced with its own name in bold.
            infoTextView?.setTextKey("young_player_log_in_connect_game_label_v2") { textView, value ->
                textView.isGone = value.isEmpty()
                value.replaceExpressions { expression, builder ->
                    when (expression) {
                        else -> builder.append(expression.bold())
                    }
                }
            }

            // LinkMovementMethod is what makes the URLSpan below respond to taps.
            privacyTextView?.movementMethod = LinkMovementMethod.getInstance()
            privacyTextView?.setLinksClickable(true)
            // The "game" placeholder becomes the instant game's localized name; any other
            // placeholder keeps its text as a link to the localized privacy URL.
            privacyTextView?.setTextKey("young_player_log_in_connect_privacy_text") { textView, value ->
                textView.isGone = value.isEmpty()
                value.replaceExpressions { expression, builder ->
                    when (expression) {
                        "game" -> builder.append(SupercellId.sharedServices.configuration.instantGameLocalizedName)
                        else -> {
                            val url = SupercellId.sharedServices.localAssets.instantString("young_player_log_in_connect_privacy_url")
                            builder.appendText(
                                    expression,
                                    URLSpan(url),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
            cancelButton?.setTextKey("young_player_log_in_connect_game_btn_cancel")
            okButton?.setTextKey("young_player_log_in_connect_game_btn_confirm_v2")
        }
    }

    // Sends email, pin and forcedLogin; a Bind reply goes to bindAccount, a Load reply to
    // loadAccount, and a failure shows an error popup with the buttons still disabled.
    private fun loginConfirm() {
        SupercellId.sharedServices.ingameAccountApi.loginConfirm(
                email = email,
                pin = pin,
                forcedLogin = forcedLogin
        ).subscribeUiWith(
                this,
                success = { _, data: IdSystemConnection ->
                    when (data) {
                        is IdSystemConnection.Bind -> bindAccount(data.bindToken, data.scid)
                        is IdSystemConnection.Load -> loadAccount(data.scid)
                    }
                },
                fail = { _, error ->
                    getMainActivity()?.showErrorMessagePopup(error)
                }
        )
    }

    // Unlike bindAccount, this does not wait for a result: it starts the load and then closes the
    // whole UI.
    private fun loadAccount(scidToken: String) {
        SupercellId.loadAccount(
                email = email,
                scidToken = scidToken,
                rememberMe = remember
        )
        SupercellId.dismiss()
    }

    // Only a successful bind advances the login flow; on failure the page stays and an error popup
    // appears.
    private fun bindAccount(token: String, scidToken: String) {
        SupercellId.bindAccount(
                token = token,
                scidToken = scidToken,
                email = email,
                remember = remember
        ).subscribeUiWith(
                this,
                success = { _, _ ->
                    getLoginFlowFragment()?.moveToNext()
                },
                fail = { _, error ->
                    getMainActivity()?.showErrorMessagePopup(error)
                }
        )
    }

    // Any dismissed dialog re-enables both buttons, not only the error popup from this page.
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
