/*
 * Sorts unseen friend rows before seen ones; rows with the same seen flag compare as 0, so a
 * stable sort keeps their order.
 */
package com.sellerex.id.ui.invitefriends.friends

object FriendSeenComparator : Comparator<FriendRow> {
    override fun compare(a: FriendRow, b: FriendRow): Int {
        if (!a.seen && b.seen) {
            // unseen first
            return -1
        }
        if (a.seen && !b.seen) {
            // seen last
            return 1
        }
        return 0
    }
}
