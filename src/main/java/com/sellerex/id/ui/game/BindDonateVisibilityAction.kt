/*
 * Shows or hides the donate section of a passes row from fragment state, then picks a donate
 * button or a cannot-donate label. The Observable and argument parameters are ignored. Each run
 * sets the visibility of all five donate views, so a repeated run leaves no visibility from an
 * earlier one.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.Space
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Row
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.util.Observable

internal class BindDonateVisibilityAction(val adapter: GameFragment.GameAdapter, private val containerView: View, private val item: Row) : (Observable?, Any?) -> Unit {
    override fun invoke(observable: Observable?, arg: Any?) {
        // The section appears only when donating is turned on for the fragment and at least one
        // friend plays; a friendsPlay of 0 hides all of it.
        if (adapter.fragment.showDonate && adapter.fragment.friendsPlay > 0) {
            containerView.findViewById<View>(R.id.donateDivider).visibility = View.VISIBLE

            containerView.findViewById<Space>(R.id.donateGuide).visibility = View.VISIBLE

            // The cast throws if this action is bound to a row that is not a PassesRow. isEnabled
            // is true if any pass can be donated; an empty pass list gives false, so only the
            // cannot-donate label shows.
            val passes = (item as PassesRow).passes
            val isEnabled = passes.any { it.canDonate }
            // Text keys end with the adapter's game name, so a game name g gives the key
            // account_game_pass_donate_g.
            containerView.findViewById<TextView>(R.id.donateLabel).setTextKey("account_game_pass_donate_${adapter.gameName}")
            containerView.findViewById<TextView>(R.id.donateLabel).visibility = if (isEnabled) View.VISIBLE else View.GONE
            // The listener keeps this action so a click can reach the adapter's fragment and game.
            containerView.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).setOnClickListener(DonateClickListener(this))
            containerView.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).visibility = if (isEnabled) View.VISIBLE else View.GONE

            containerView.findViewById<TextView>(R.id.cannotDonateLabel).setTextKey("account_game_pass_cannot_donate_${adapter.gameName}")
            containerView.findViewById<TextView>(R.id.cannotDonateLabel).visibility = if (isEnabled) View.GONE else View.VISIBLE
        } else {
            containerView.findViewById<View>(R.id.donateDivider).visibility = View.GONE

            containerView.findViewById<Space>(R.id.donateGuide).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.donateLabel).visibility = View.GONE

            containerView.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).visibility = View.GONE

            containerView.findViewById<TextView>(R.id.cannotDonateLabel).visibility = View.GONE
        }
    }
}
