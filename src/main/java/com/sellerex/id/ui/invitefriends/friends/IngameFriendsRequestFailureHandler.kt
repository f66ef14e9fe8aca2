package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.ui.mainActivity

/**
 * If sending a friend request fails, present an error and put the friend row back into the list.
 */
class IngameFriendsRequestFailureHandler(
    private val row: FriendRow
): (IngameFriendsFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameFriendsFragment, exception: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(exception)
        // The failed row is appended to the current FriendRow entries, dropping other row types.
        // Nothing happens when rows is null.
        fragment.rows?.filterIsInstance<FriendRow>()?.plus(row)?.let { newRows ->
            fragment.updateFriends(newRows)
        }
    }
}
