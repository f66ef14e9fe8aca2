/*
 * Orders friend rows by name, leaving the whole comparison to emptyStringsLast with the two names
 * in argument order.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.util.emptyStringsLast

object FriendNameComparator : Comparator<FriendRow> {
    override fun compare(this1: FriendRow, this2: FriendRow): Int =
            emptyStringsLast(
                    this1.name,
                    this2.name
            )
}
