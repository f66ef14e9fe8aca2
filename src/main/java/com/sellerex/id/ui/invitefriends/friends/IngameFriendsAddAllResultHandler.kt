/*
 * Handles the outcome of adding all in-game friends: it merges the per-request failure maps, which
 * are keyed by account, shows one error popup and cuts the fragment's list down to the failed
 * rows.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.ui.mainActivity

class IngameFriendsAddAllResultHandler(
    private val currentFriends: List<FriendRow>
) : (IngameFriendsFragment, List<Map<String, Exception>>) -> Unit {
    override fun invoke(
        fragment: IngameFriendsFragment,
        exceptions: List<Map<String, Exception>>
    ) {
        // pick one exception to show
        val mergedArgs = LinkedHashMap<String, Exception>()
        // A key that appears twice keeps its first position but takes the later exception, so
        // first() returns the exception for the earliest failing key.
        exceptions.forEach {
            mergedArgs.putAll(it)
        }
        // When nothing failed, no popup is shown and the list stays as it is.
        if (mergedArgs.isNotEmpty()) {
            // If any failure carries one of these message keys, one generic message replaces the
            // individual error.
            val entriesWithBlock = mergedArgs.entries.find {
                it.value.message == "friend_request_blocked" ||
                        it.value.message == "friend_limit_exceeded_on_create" ||
                        it.value.message == "friend_request_inbox_full"
            }
            if (entriesWithBlock == null) {
                fragment.mainActivity?.showErrorMessagePopup(mergedArgs.values.first())
            } else {
                fragment.mainActivity?.showErrorMessagePopup("cannot_add_all_ingame_friends")
            }
            // For example, with rows for accounts A, B and C where only B failed, the list shows
            // just B.
            val newRows = currentFriends.filter { mergedArgs.containsKey(it.appAccount) }
            fragment.updateFriends(newRows)
        }
    }
}
