/*
 * Runs the confirm step of a token login flow. It shows a "load game" or a "connect game" prompt,
 * chosen by `bound`. On OK it sends `scidToken` to `tokenLoginConfirm`, then either loads the
 * account and dismisses, or binds it and advances the flow. The fragment redraws its texts
 * whenever the parent flow's `dataChanged` Observable notifies. It also listens for dialog
 * dismissals so it can re-enable its buttons. Both registrations are added in onViewCreated and
 * removed in onDestroyView.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_login_confirm_page.*
import java.util.Observable
import java.util.Observer

internal class TokenLoginConfirmPageFragment : TokenLoginFlowPageFragment(), DialogDismissListener, Observer {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_confirm_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getMainActivity()?.registerDialogDismissListener(this)

        updateTitleAndSubtitleTextViews()

        // Both buttons are disabled before acting so a repeated tap cannot start a second back or
        // confirm; in this class only dialogDismissed turns them back on.
        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            getMainActivity()?.backAction()
        }
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            loginConfirm()
        }

        // Registered after the first draw, so only later data changes trigger update.
        loginFlowFragment?.dataChanged?.addObserver(this)
    }

    override fun onDestroyView() {
        // The observer is removed before the view is torn down, so notifications stop reaching
        // this fragment once its views are gone.
        loginFlowFragment?.dataChanged?.deleteObserver(this)
        super.onDestroyView()

        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Token Log In Progress Step Confirm")
    }

    override fun update(observable: Observable?, arg: Any?) {
        updateTitleAndSubtitleTextViews()
    }

    /**
     * Every view access uses a safe call, so an update arriving while no view is inflated changes
     * nothing.
     */
    private fun updateTitleAndSubtitleTextViews() {
        subtitleTextView?.visibility = if (bound) View.VISIBLE else View.GONE
        gameAccountContainer?.visibility = if (bound) View.GONE else View.VISIBLE
        infoTextView?.visibility = if (bound) View.GONE else View.VISIBLE

        if (bound) {
            illustrationImageView?.setSrcKey("login_confirm_load_game_illustration.png")
            titleTextView?.setTextKey("log_in_load_game_heading")
            subtitleTextView?.setTextKey("log_in_load_game_description")
            cancelButton?.setTextKey("log_in_load_game_btn_cancel")
            okButton?.setTextKey("log_in_load_game_btn_confirm")
        } else {
            // Falls back to the configured game when `system` or its game is null; the value picks
            // both the icon key and the level text key.
            val game = system?.game ?: SupercellId.sharedServices.configuration.game
            illustrationImageView?.setSrcKey("login_confirm_connect_game_illustration.png")
            titleTextView?.setTextKey("log_in_connect_game_heading")
            systemImageView?.setSrcKey("AppIcon_${game}.png")
            systemNameLabel?.setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)

            val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname

            systemNicknameLabel?.text = username
            systemNicknameLabel?.visibility = if (username.isBlank()) View.GONE else View.VISIBLE

            val systemProgress = system?.progress

            // Progress values keyed by their 1-based position
            val progress = if (username.isBlank() || systemProgress == null) {
                null
            } else {
                // For example, progress [12, 5] becomes {"1" to 12, "2" to 5}; these become the
                // arguments of the level text.
                systemProgress.mapIndexed { index, level ->
                    (index + 1).toString() to level
                }.toMap()
            }

            systemLevelLabel?.let { label ->
                if (progress == null) {
                    // The pending key is cleared as well as the text, so the hidden label keeps no
                    // text from an earlier update.
                    label.clearPendingTextKey()
                    label.text = null
                    label.visibility = View.GONE
                } else {
                    label.setTextKey("player_level_info_$game", progress)
                    label.visibility = View.VISIBLE
                }
            }

            contactDetailLabel?.text = email
            infoTextView?.setTextKey("log_in_connect_game_label")
            cancelButton?.setTextKey("log_in_connect_game_btn_cancel")
            okButton?.setTextKey("log_in_connect_game_btn_confirm")
        }
    }

    private fun loginConfirm() {
        // The callbacks use the `fragment` argument that subscribeUiWith passes in rather than
        // `this`. A Load result loads and dismisses, and a Bind result goes on to binding.
        // Failures are reported through the flow's showError.
        SupercellId.sharedServices.ingameAccountApi.tokenLoginConfirm(scidToken).subscribeUiWith(this, { fragment, data ->
            when (data) {
                is IdSystemConnection.Load -> {
                    fragment.loadAccount(data.scid)
                }
                is IdSystemConnection.Bind -> {
                    fragment.bindAccount(data.bindToken, data.scid)
                }
            }
        }, { fragment, e ->
            fragment.loginFlowFragment?.showError(e)
        })
    }

    internal fun loadAccount(scidToken: String) {
        // Receives the `scid` from the confirm response as `scidToken`.
        SupercellId.loadAccount(email, scidToken, true)
        SupercellId.dismiss()
    }

    internal fun bindAccount(token: String, scidToken: String) {
        // On success the flow moves to its next page. Bind errors appear in an activity popup, not
        // in the flow's error display.
        SupercellId.bindAccount(token, scidToken, email, true).subscribeUiWith(this, { fragment, _ ->
            fragment.loginFlowFragment?.moveToNext()
        }, { fragment, e ->
            fragment.getMainActivity()?.showErrorMessagePopup(e)
        })
    }

    /**
     * Re-enables both buttons whenever any dialog registered with the main activity is dismissed.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

}
