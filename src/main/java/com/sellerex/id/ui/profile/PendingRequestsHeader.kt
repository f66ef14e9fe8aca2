/*
 * A single list row for the pending-requests header: it matches only itself, and its contents
 * never change.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal object PendingRequestsHeader : Row {
  override val layoutResId: Int = R.layout.fragment_profile_list_item_friend_pending_header

  override fun isTheSame(other: Row) = other == this
  override fun areContentsTheSame(other: Row) = true
}
