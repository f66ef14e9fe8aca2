/*
 * Singleton list row for the add-friends layout; it matches only itself and never reports changed
 * contents.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.Row

object AddFriends : Row {

    override val layoutResId = R.layout.fragment_profile_list_item_friend_add

    override fun isTheSame(other: Row) = other == this

    override fun areContentsTheSame(other: Row) = true
}
