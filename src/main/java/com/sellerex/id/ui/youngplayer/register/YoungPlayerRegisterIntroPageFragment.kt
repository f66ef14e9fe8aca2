/*
 * Builds the flow's intro page. Cancel clears the pending registration and goes back, while OK
 * asks the parent flow to move to the next page. The subtitle and the trusted-adult link come from
 * localized keys, and the link opens a message popup when tapped. Selecting the tab records an
 * analytics view.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.bold
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

class YoungPlayerRegisterIntroPageFragment : YoungPlayerRegisterFlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_young_player_register_intro_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled before acting, so a second tap on either cannot also run
            // the other action.
            it.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false

            // The pending registration is cleared before the back action leaves the flow.
            SupercellId.clearPendingRegistration()
            getMainActivity(this)?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            it.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            // When the page has no register flow parent this does nothing and both buttons stay
            // disabled.
            registerFlowFragment?.moveToNext()
        }

        // Each expression in the text is replaced: "game" becomes the localized game name, and any
        // other match is appended in bold.
        requireView().findViewById<TextView>(R.id.subtitleTextView).setTextKey(
                "young_player_register_start_description_v2") { _, value ->
            value.replaceExpressions { match, sb ->
                when (match) {
                    "game" -> sb.append(SupercellId.sharedServices.configuration
                            .instantGameLocalizedName)
                    else -> sb.append(match.bold())
                }
            }
        }

        // info
        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).paint.isUnderlineText = true
        // Empty text hides the view with GONE; the lambda returns the text unchanged.
        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView)
                .setTextKey("young_player_register_trusted_adult_info_v2") { tv, text ->
                    tv.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                    text
                }

        // Plays the button sound, then shows a popup built from heading, description and button
        // text keys.
        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).setOnClickListener {
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            getMainActivity(this)?.showMessagePopup("trusted_adult_info_heading",
                    "trusted_adult_info_description",
                    "trusted_adult_info_btn")
        }
    }

    /**
     * Runs on each selection of this tab, so every visit is tracked.
     */
    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step Start")
    }
}
