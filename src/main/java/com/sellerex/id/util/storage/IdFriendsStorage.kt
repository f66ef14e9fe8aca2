/*
 * Keeps the friend list as Storage state and changes it only through private Action objects, each
 * mapping the current IdFriendsData to the next one. getProfileInfo loads the full list from the
 * social API and resets the state to it. add and remove edit the list already held. Add and Remove
 * return null when no state exists yet, so they only change a list that a reset has already
 * created.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.success
import kotlinx.coroutines.Deferred

internal class IdFriendsStorage(onChanges: (List<IdFriend>) -> Unit) : Storage<IdFriendsData>() {

    /**
     * Skips null and initial data, so a ResetTo from getProfileInfo never reaches onChanges, and
     * only Add and Remove results do.
     */
    private val onChange: (IdFriendsData?) -> Unit = { data ->
        if (data != null && !data.initial) {
            onChanges(data.friends)
        }
    }

    init {
        onNextUi(onChange)
    }

    fun getProfileInfo(): Deferred<IdProfileInfo> =
        SupercellId.sharedServices.socialApi.getProfileInfo().success {
            // The block given to success replaces the whole list with the returned friends,
            // whatever was held before.
            action(Action.ResetTo(it.friends))
        }

    fun remove(account: IdSocialAccount) {
        action(Action.Remove(account))
    }

    fun add(friends: List<IdFriend>) {
        action(Action.Add(friends))
    }

    private sealed class Action : Actionable<IdFriendsData> {

        data class ResetTo(val friends: List<IdFriend>) : Action() {

            override fun invoke(currentState: IdFriendsData?): IdFriendsData {
                return IdFriendsData(
                    friends = friends,
                    initial = true
                )
            }
        }

        data class Remove(val account: IdSocialAccount) : Action() {

            override fun invoke(currentState: IdFriendsData?): IdFriendsData? {
                return currentState?.let {
                    // Drops every friend whose account equals the given one, and marks the result
                    // non-initial so that onChange forwards it.
                    IdFriendsData(currentState.friends.filter { it.account != account }, false)
                }
            }
        }

        data class Add(val newFriends: List<IdFriend>) : Action() {

            override fun invoke(currentState: IdFriendsData?): IdFriendsData? {
                return currentState?.let {
                    val newFriendAccounts = newFriends.map { it.account }
                    // New entries replace old ones with the same account and go to the end, so [A,
                    // B] plus [B2, C] gives [A, B2, C].
                    val friends = it.friends
                        .filter { !newFriendAccounts.contains(it.account) }
                        .plus(newFriends)
                    IdFriendsData(friends, false)
                }
            }
        }
    }

}
