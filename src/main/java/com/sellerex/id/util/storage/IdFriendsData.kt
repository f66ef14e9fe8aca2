/*
 * Immutable value holding a friends list and an initial flag.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend

data class IdFriendsData(val friends: List<IdFriend>, val initial: Boolean)
