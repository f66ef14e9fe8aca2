package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.Row

// region Divider / Quick invite

/**
 * Divider row placed between friend rows
 * @see IngameFriendsFragment
 */
private val divider = DividerRow()

/**
 * Prepends the optional Facebook warning row and the add-all row, and puts dividers between friend rows
 * @see IngameFriendsFragment
 */
internal fun addDividersAndQuickInvite(
    friends: List<FriendRow>,
    friendsDidExist: Boolean
): List<Row> {
    // The warning needs both at least one Facebook friend and the remote flag set.
    val facebookWarningNotificationRow = if (friends.any(FriendRow::isFacebookFriend) &&
        SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)
    ) FbWarningRow else null

    // The add-all row is always present, even with zero friends.
    val others = listOfNotNull<Row>(
        facebookWarningNotificationRow,
        AddAllRow(friends.size, friendsDidExist)
    )
    // For friends [a, b, c] this gives others + [a, divider, b, divider, c]. The same divider
    // instance is reused.
    val all = others + friends
        .withIndex()
        .flatMap { if (it.index == 0) listOf(it.value) else listOf(divider, it.value) }
    return all
}

// endregion
