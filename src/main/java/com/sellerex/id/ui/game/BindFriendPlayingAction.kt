/*
 * Fills the game line of a friend row with one of three states: a pending pass donation, the
 * friend's in-game nickname, or nothing. Icons load asynchronously through the adapter's icon
 * cache. The callbacks get this action and a weak reference to the holder. Before drawing, they
 * check that the holder still shows this item.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.ui.game.donate.donationSentOrInProgress
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter

import java.lang.ref.WeakReference
import java.util.Observable

internal class BindFriendPlayingAction(private val adapter: GameFragment.GameAdapter, val item: Row, private val holder: RowAdapter.RowViewHolder, val containerView: View, private val gameNickname: String?) : (Observable?, Any?) -> Unit {
    override fun invoke(observable: Observable?, arg: Any?) {
        // isDonating is null when the friend has no scid or the fragment has no shop result yet;
        // only true enters the donation branch.
        val isDonating = (item as FriendRow).account.scid?.let { scid ->
            adapter.fragment.shopResult?.let { it.donationSentOrInProgress(adapter.gameName, scid) }
        }
        if (isDonating == true) {
            val weakHolder = WeakReference(holder)
            // set pass icon
            adapter.iconCache.get("pass_${adapter.gameName}.png", DonateIconCallback(this, weakHolder))
            // The label text comes from a text key, is upper-cased by UpperCaseText in the
            // configured locale and is coloured gold.
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextKey("account_donate_friend_pending_donate", UpperCaseText)

            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(containerView.context, R.color.text_gold))
            containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
        } else if (gameNickname != null) {
            val weakHolder = WeakReference(holder)
            // set game icon
            adapter.iconCache.get("AppIcon_${adapter.gameName}.png", AppIconCallback(this, weakHolder))

            // The donating branch fills this label through setTextKey, so the pending key is
            // cleared before the nickname is written as plain text.
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).clearPendingTextKey()
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = gameNickname
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(containerView.context, R.color.gray60))
            containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
        } else {
            // With no donation and no nickname, the whole game line is hidden and no icon is
            // requested.
            containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
        }
    }
}
