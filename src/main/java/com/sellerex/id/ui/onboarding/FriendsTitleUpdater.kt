/*
 * Fills the friends title label with the localized invite title text, passing the game name as its
 * "game" argument.
 */
package com.sellerex.id.ui.onboarding

import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import java.lang.ref.WeakReference

internal class FriendsTitleUpdater(private val weakView: WeakReference<OnboardingInviteFriendsPageFragment>): (String) -> Unit {
    override fun invoke(game: String) {
        // Does nothing if the fragment was collected or its view has not been created.
        val view = weakView.get() ?: return
        val label = view.view?.findViewById<TextView>(R.id.friends_title_view) ?: return
        label.setTextKey("onboarding_invite_friends_title", *arrayOf("game" to game))
    }
}
