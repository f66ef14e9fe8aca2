package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()
/**
 * Invite-all row goes first, with one shared divider between rows: [A, f1, f2] becomes [A, d, f1,
 * d, f2].
 */
internal fun addDividersAndQuickInvite(friends: List<FriendRow>): List<Row> {
    val inviteAll = listOf<Row>(AddAllRow) + friends
    return inviteAll.withIndex().flatMap { (index, row) ->
        if (index == 0) listOf(row) else listOf(divider, row)
    }
}
