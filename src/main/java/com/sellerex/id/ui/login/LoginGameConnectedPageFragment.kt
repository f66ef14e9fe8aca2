/*
 * Shows the last login page: the connected game's icon, localized name, player nickname and level,
 * plus an OK button that moves the app into the profile state. Values come from the flow's
 * connected system and fall back to the shared configuration when no system is set.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

internal class LoginGameConnectedPageFragment : LoginFlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The game id also builds the icon key, so game "g" gives "AppIcon_g.png", and it builds
        // the level text key below.
        val game = system?.game ?: SupercellId.sharedServices.configuration.game
        requireView().findViewById<ImageView>(R.id.systemImageView)
            .setSrcKey("AppIcon_$game.png")

        requireView().findViewById<TextView>(R.id.systemNameLabel)
            .setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)

        val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
        requireView().findViewById<TextView>(R.id.systemNicknameLabel).text = username
        // A blank nickname hides this label and, below, the level label too.
        requireView().findViewById<TextView>(R.id.systemNicknameLabel).isVisible = !username.isBlank()

        val progress = system?.progress
        if (username.isBlank() || progress == null) {
            // Clears any text key set earlier so the label stays empty.
            requireView().findViewById<TextView>(R.id.systemLevelLabel).clearPendingTextKey()
            requireView().findViewById<TextView>(R.id.systemLevelLabel).text = null
            requireView().findViewById<TextView>(R.id.systemLevelLabel).isVisible = false
        } else {
            // Progress entries become numbered arguments by position, so two entries map to keys
            // "1" and "2".
            requireView().findViewById<TextView>(R.id.systemLevelLabel)
                .setTextKey("player_level_info_" + game, progress.mapIndexed { ix, s ->
                    (ix + 1).toString() to s
                }.toMap())
            requireView().findViewById<TextView>(R.id.systemLevelLabel).isVisible = true
        }

        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            val mainActivity = getMainActivity() ?: return@setOnClickListener

            // The button is found through the activity and disabled, so later taps do nothing
            // while the profile state is entered; without an activity the tap is ignored.
            val button = mainActivity.findViewById<Button>(R.id.okButton)
            button.isEnabled = false
            SupercellId.enterProfileState(mainActivity)
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step Game Connected")
    }
}
