/*
 * Singleton list row for the invite-all entry. Only one instance exists, so both comparisons
 * reduce to checking that the other row is this object.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.R
import com.sellerex.id.util.Row

object AddAllRow: Row {

    override val layoutResId: Int
        get() = R.layout.fragment_ingame_invite_to_play_list_item_invite_all

    override fun isTheSame(other: Row): Boolean {
        return other == this
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return other == this
    }
}
