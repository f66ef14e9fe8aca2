/*
 * Final page of the token login flow, which shows the connected game's icon, name, nickname and
 * level, plus an OK button that enters the profile state. The views are filled in
 * onTabWillBecomeSelected from the parent's system. When system is null, they fall back to the
 * configured game code and nickname. The level label appears only when both a nickname and
 * progress data exist; otherwise it is emptied and hidden. Each time the page becomes selected,
 * the analytics view event is recorded.
 */
package com.sellerex.id.ui.tokenlogin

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
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.clearPendingTextKey

class TokenLoginGameConnectedPageFragment : TokenLoginFlowPageFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Disables the first view with id okButton found in the activity, then enters the profile
        // state.
        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            getMainActivity(this)?.let { mainActivity ->
                val okButton = mainActivity.findViewById<Button>(R.id.okButton)
                okButton.isEnabled = false

                SupercellId.enterProfileState(mainActivity)
            }
        }
    }

    override fun onTabWillBecomeSelected() {
        // The game code builds both the icon and level text keys; for example, code abc gives the
        // key AppIcon_abc.png.
        val gameCode: String = system?.game ?: SupercellId.sharedServices.configuration.game
        requireView().findViewById<ImageView>(R.id.systemImageView)
            .setSrcKey("AppIcon_$gameCode.png")

        requireView().findViewById<TextView>(R.id.systemNameLabel)
                .setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)

        val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
        requireView().findViewById<TextView>(R.id.systemNicknameLabel).run {
            text = username
            // A blank nickname hides the label.
            visibility = if (username.isBlank()) View.GONE else View.VISIBLE
        }

        val progressData = system?.progress
        if (!username.isBlank() && progressData != null) {
            // Progress entries become 1-based keys for the text template; for example,
            // ["12","300"] yields {"1"->"12","2"->"300"}.
            val levelValues = progressData.mapIndexed { index: Int, s: String -> "${index + 1}" to s }.toMap()

            requireView().findViewById<TextView>(R.id.systemLevelLabel).run {
                setTextKey("player_level_info_$gameCode", levelValues)
                visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.systemLevelLabel).run {
                // The pending key is cleared along with the text, so the hidden label keeps no
                // earlier level.
                clearPendingTextKey()
                text = null
                visibility = View.GONE
            }
        }
    }

    override fun onTabSelected() {
        // Recorded each time this page becomes the selected tab.
        SupercellId.sharedServices.analytics.trackView("Token Log In Progress Step Game Connected")
    }
}
