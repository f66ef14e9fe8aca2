/*
 * Stateless single-instance row for a Facebook warning; being an object, it only ever matches
 * itself.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.util.Row

object FbWarningRow : Row {
  override val layoutResId = R.layout.fragment_ingame_friends_list_item_fb_warning

  override fun isTheSame(other: Row): Boolean {
    return other == this
  }

  override fun areContentsTheSame(other: Row): Boolean {
    return other == this
  }
}
