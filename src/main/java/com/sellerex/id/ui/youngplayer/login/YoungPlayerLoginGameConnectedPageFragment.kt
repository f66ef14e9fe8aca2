/*
 * Fills the game connected page of the young player login flow and lets the player go on to their
 * profile. Each value comes from the flow's `system` when one is set, and from the shared
 * configuration otherwise. That value fills the game icon, the nickname and the optional level
 * line. The page view is reported to analytics when its tab is selected, not when the view is
 * built.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

internal class YoungPlayerLoginGameConnectedPageFragment: YoungPlayerLoginFlowPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_game_connected_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same `game` value builds both the icon asset key and the level text key, so the two
        // always refer to the same game.
        val game = system?.game ?: SupercellId.sharedServices.configuration.game
        val systemImageView = requireView().findViewById<ImageView>(R.id.systemImageView)
        systemImageView.setSrcKey("AppIcon_$game.png")

        val systemNameTextView = requireView().findViewById<TextView>(R.id.systemNameLabel)
        systemNameTextView.setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)

        val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
        val systemNicknameTextView = requireView().findViewById<TextView>(R.id.systemNicknameLabel)
        systemNicknameTextView.text = username
        // A blank nickname hides the label instead of leaving an empty gap.
        systemNicknameTextView.visibility = if(username.isBlank()) View.GONE else View.VISIBLE

        val progress = system?.progress
        val systemLevelTextView = requireView().findViewById<TextView>(R.id.systemLevelLabel)
        // The level line is shown only when there is both a nickname and progress. Otherwise any
        // pending key is cleared before the text is nulled, so the label ends up empty and hidden.
        if(username.isBlank() || progress == null) {
            systemLevelTextView.clearPendingTextKey()
            systemLevelTextView.text = null
            systemLevelTextView.visibility = View.GONE
        } else {
            // Progress entries become placeholders numbered from 1, so two values a and b give the
            // map "1"→a and "2"→b.
            val replacements = progress.withIndex().map { (index, value) -> (index + 1).toString() to value }.toMap()
            systemLevelTextView.setTextKey("player_level_info_$game", replacements)
            systemLevelTextView.visibility = View.VISIBLE
        }

        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            // Without a main activity the tap does nothing. The OK button is looked up on the
            // activity and disabled before `enterProfileState`, so a second tap cannot start it
            // again.
            val mainActivity = getMainActivity() ?: return@setOnClickListener
            mainActivity.findViewById<Button>(R.id.okButton).isEnabled = false

            SupercellId.enterProfileState(mainActivity)
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step Game Connected")
    }
}
