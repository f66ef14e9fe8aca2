/*
 * Shows the last step of a login flow, where the user either loads an existing account into the
 * game or connects the current game account to it, chosen by the inherited `bound` flag.
 * onViewCreated wires the two buttons and fills the texts through updateTitleAndSubtitleTextViews,
 * which runs again each time the tab is about to be selected. OK calls loginConfirm, and its
 * result picks loadAccount or bindAccount. Cancel clears the pending login and goes back. Both
 * buttons are disabled on tap and enabled again only when a dialog reports its dismissal, through
 * the listener that is registered in onViewCreated and removed in onDestroyView.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LoginConfirmPageFragment : LoginFlowPageFragment(), DialogDismissListener {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? =
    inflater.inflate(R.layout.fragment_login_confirm_page, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // This registration is paired with the removal in onDestroyView, so dialogDismissed can call
    // requireView only while a view exists.
    getMainActivity()?.registerDialogDismissListener(this)
    updateTitleAndSubtitleTextViews()
    view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
      // Both buttons are disabled before any work starts, so a second tap cannot start a second
      // cancel or confirm while the first is still running.
      requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
      requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

      SupercellId.clearPendingLogin()
      getMainActivity()?.backAction()
    }
    view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
      requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
      requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

      loginConfirm()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    getMainActivity()?.unregisterDialogDismissListener(this)
  }

  /**
   * The texts are rebuilt here as well as in onViewCreated, so they follow any change to the
   * inherited state between page switches.
   */
  override fun onTabWillBecomeSelected() {
    updateTitleAndSubtitleTextViews()
  }

  /**
   * A view event is tracked every time the tab becomes selected, so returning to this tab logs it
   * again.
   */
  override fun onTabSelected() {
    SupercellId.sharedServices.analytics.trackView("Log In Progress Step 3")
  }

  private fun updateTitleAndSubtitleTextViews() {
    // `bound` splits the page into two layouts: the subtitle shows only when it is true, and the
    // game account block and info text show only when it is false.
    requireView().findViewById<TextView>(R.id.subtitleTextView)?.apply { visibility = if (bound)  View.VISIBLE else View.GONE }
    requireView().findViewById<LinearLayout>(R.id.gameAccountContainer)?.apply { visibility = if (bound)  View.GONE else View.VISIBLE }
    requireView().findViewById<TextView>(R.id.infoTextView)?.apply { visibility = if (bound)  View.GONE else View.VISIBLE }
    if (bound) {
      requireView().findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey("login_confirm_load_game_illustration.png")
      requireView().findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_load_game_heading")
      requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey("log_in_load_game_description")
      requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey("log_in_load_game_btn_cancel")
      requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey("log_in_load_game_btn_confirm")
    }
    else {
      // The details of the inherited `system` are used first, and the configured game is the
      // fallback when `system` is null.
      val game = system?.game ?: SupercellId.sharedServices.configuration.game
      requireView().findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey("login_confirm_connect_game_illustration.png")
      requireView().findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_connect_game_heading")
      // The icon key is built from the game name, so game "x" gives "AppIcon_x.png".
      requireView().findViewById<ImageView>(R.id.systemImageView)?.setSrcKey("AppIcon_${game}.png")
      requireView().findViewById<TextView>(R.id.systemNameLabel)?.setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)
      val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
      requireView().findViewById<TextView>(R.id.systemNicknameLabel)?.apply { text = username  }
      requireView().findViewById<TextView>(R.id.systemNicknameLabel)?.apply {
        // A blank nickname hides its label, and it also suppresses the level line below.
        visibility = if (username.isBlank()) View.GONE else View.VISIBLE
      }
      val progress = system?.progress
      if (!username.isBlank() && progress != null) {
        // Substitution keys are 1-based positions, so a progress of ["12", "3"] becomes {"1" to
        // "12", "2" to "3"} for the game's level text key.
        val substitutions = progress.mapIndexed { i, s -> "${i + 1}" to s }.toMap()
        requireView().findViewById<TextView>(R.id.systemLevelLabel)?.setTextKey("player_level_info_$game", substitutions)
        requireView().findViewById<TextView>(R.id.systemLevelLabel)?.apply { visibility = View.VISIBLE }
      }
      else {
        // The pending key is cleared and the text is emptied, so a level from an earlier fill does
        // not stay on the hidden label.
        requireView().findViewById<TextView>(R.id.systemLevelLabel)?.clearPendingTextKey()
        requireView().findViewById<TextView>(R.id.systemLevelLabel)?.apply { text = null }
        requireView().findViewById<TextView>(R.id.systemLevelLabel)?.apply { visibility = View.GONE }
      }
      requireView().findViewById<TextView>(R.id.contactDetailLabel)?.apply { text = email }
      requireView().findViewById<TextView>(R.id.infoTextView)?.setTextKey("log_in_connect_game_label")
      requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey("log_in_connect_game_btn_cancel")
      requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey("log_in_connect_game_btn_confirm")
    }
  }

  private fun loginConfirm() {
    // Only Load and Bind results lead anywhere; any other connection type leaves both buttons
    // disabled. A failure shows a popup, and dismissing that popup enables the buttons again.
    SupercellId.sharedServices.ingameAccountApi.loginConfirm(email, pin, forcedLogin).subscribeUiWith(this,
        { _, systemConnection ->
          if (systemConnection is IdSystemConnection.Load) {
            loadAccount(systemConnection.scid)
          } else if (systemConnection is IdSystemConnection.Bind) {
            bindAccount(systemConnection.bindToken, systemConnection.scid)
          }
        },
        { _, e ->
          getMainActivity()?.showErrorMessagePopup(e)
        })
  }

  fun loadAccount(scidToken: String) {
    // The account is loaded with the remember choice, and the whole UI is dismissed right after,
    // without waiting on any result.
    SupercellId.loadAccount(email, scidToken, remember)
    SupercellId.dismiss()
  }

  fun bindAccount(token: String, scidToken: String) {
    // Binding runs asynchronously, and the flow advances to its next page only after it succeeds.
    SupercellId.bindAccount(token, scidToken, email, remember).subscribeUiWith(this,
        { _, _ ->
          loginFlowFragment?.moveToNext()
        },
        { _, e ->
          getMainActivity()?.showErrorMessagePopup(e)
        }
    )
  }

  /**
   * Any dismissed dialog enables both buttons, whichever dialog it was.
   */
  override fun dialogDismissed(dialog: BaseDialogFragment) {
    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
  }
}
