/*
 * Holds a nullable map from each social account to its per-app presence statuses, and the methods
 * here change it by passing Action objects to action. A full snapshot, either fetched from the
 * presence API or handed to resetTo, replaces the set of accounts and merges each entry with the
 * one already held. update adds or merges entries and drops removed accounts. A failed fetch is
 * logged and leaves the state as it was.
 */
package com.sellerex.id.util.storage

import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.subscribe

internal class PresenceStorage : Storage<Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?>() {
    /**
     * On success the fetched snapshot goes through ResetTo, so accounts missing from it are
     * dropped; on failure nothing changes.
     */
    fun getPresences() {
        SupercellId.sharedServices.presenceApi.getState().subscribe(
            success = { presences ->
                action(Action.ResetTo(presences))
            },
            fail = { throwable ->
                Log.w("PresenceStorage", "getPresences failed", throwable)
            }
        )
    }

    fun resetTo(presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>) {
        action(Action.ResetTo(presences))
    }

    fun update(
        account: IdSocialAccount,
        presences: Map<IdApp, IdPresenceStatus>?
    ) {
        // A null map means the account is removed, and a non-null map is merged in as the only
        // added entry; for example update(a, null) becomes update(emptyMap(), [a]).
        update(
            presences?.let { mapOf(account to it) } ?: emptyMap(),
            if (presences == null) listOf(account) else emptyList()
        )
    }

    fun update(
        added: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>,
        removed: List<IdSocialAccount>
    ) {
        action(Action.Update(added, removed))
    }

    /**
     * Each action maps the current state to the next one, where a null state means nothing has
     * been loaded yet.
     */
    private sealed class Action : Actionable<Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?> {
        data class Update(
            val added: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>,
            val removed: List<IdSocialAccount>
        ) : Action() {
            override fun invoke(
                currentState: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?
            ): Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? {
                // Each key in added replaces its old entry with the result of merging the old
                // per-app map with the new one. Removal runs after adding, so an account in both
                // ends up absent. A null state with an empty added stays null. Example: state {A},
                // added {B}, removed [A] gives {B}.
                var newState = currentState
                if (added.isNotEmpty()) {
                    newState = (newState ?: emptyMap()) + added.map {
                        it.key to IdPresenceStatus
                            .mergePresences(currentState?.get(it.key), it.value)
                    }
                }
                return newState?.minus(removed)
            }
        }

        data class ResetTo(val presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>) :
            Action() {
            /**
             * Unlike Update, the result is never null, even for an empty snapshot. Example: state
             * {A, B} and snapshot {B, C} give oldAccounts {A} and a sum {A, B merged, C merged};
             * removing A leaves {B, C}.
             */
            override fun invoke(
                currentState: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?
            ): Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>> {
                // remove accounts missing from new presences
                val oldAccounts = currentState?.keys?.minus(presences.keys) ?: emptySet()
                val newState = (currentState ?: emptyMap()) + presences.map {
                    it.key to IdPresenceStatus.mergePresences(currentState?.get(it.key), it.value)
                }
                return newState.minus(oldAccounts)
            }
        }
    }
}
