/*
 * List row offering to add all friends at once; its two fields are what decide when the row is
 * redrawn.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.util.Row

data class AddAllRow(val friendsCount: Int, val friendsDidExist: Boolean) : Row {
  override val layoutResId = R.layout.fragment_ingame_friends_list_item_invite_all

  override fun isTheSame(other: Row): Boolean {
    // Any two such rows count as the same item, so only a change of content matters.
    return other is AddAllRow
  }

  override fun areContentsTheSame(other: Row): Boolean {
    if (other !is AddAllRow) return false
    return friendsCount == other.friendsCount && friendsDidExist == other.friendsDidExist
  }
}
