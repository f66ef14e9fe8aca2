/*
 * Puts the game name into the in-game friends title, in both the toolbar title and the single
 * sub-page tab.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.view.SubPageTabLayout
import java.lang.ref.WeakReference

class IngameFriendsTitleUpdater(
    private val weakFragment: WeakReference<IngameFriendsFragment>
): (String) -> Unit {
    override fun invoke(gameName: String) {
        // If the fragment has been collected, the update is skipped; view!! throws if the fragment
        // has no view, while a missing title view is simply skipped.
        weakFragment.get()?.let { fragment ->
            fragment.view!!.findViewById<TextView>(R.id.toolbar_title)?.let { titleLayout ->
                titleLayout.setTextKey("account_invite_friends_ingame_title", "game" to gameName)
            }
            initSingleSubPageTabButton(fragment.view!!.findViewById<SubPageTabLayout>(R.id.toolbar_tabs),
                    "account_invite_friends_ingame_title", "game" to gameName)
        }
    }
}
