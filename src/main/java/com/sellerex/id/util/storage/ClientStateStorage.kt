/*
 * Keeps one account's ClientState in memory and stores it as JSON in the ClientState shared
 * preferences, keyed by supercellId. Construction starts a load inside task, keeps its Deferred as
 * loadedPromise, and ends the load by dispatching ResetTo. Later Action objects passed to the
 * inherited action() produce new states, and onStateChanged writes changed states back. With a
 * null or empty id, the state is reset to defaults at once and is never saved.
 */
package com.sellerex.id.util.storage

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.Log
import com.sellerex.id.model.ClientState
import com.sellerex.id.util.task
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject

class ClientStateStorage(val context: Context, val supercellId: String?) : Storage<ClientState>() {

    /**
     * Each action builds the next state from the current one, and builds a fresh ClientState from
     * its own data when there is no current state.
     */
    sealed class Action : Actionable<ClientState> {
        data class ResetTo(val state: ClientState) : Action() {
            override fun invoke(currentState: ClientState?): ClientState {
                return state
            }
        }
        data class SawNewGame(val seenGame: String) : Action()
        {
            override fun invoke(currentState: ClientState?): ClientState?
            {
                // Example: seenNewGames {a} with seenGame b gives {a, b}; with no state yet, the
                // result holds only b.
                return currentState?.copy(seenNewGames = currentState.seenNewGames + seenGame) ?: ClientState(seenNewGames = setOf(seenGame))
            }
        }
        data class SawIngameFriends(val seenFriends: Iterable<String>) : Action()
        {
            override fun invoke(currentState: ClientState?): ClientState?
            {
                return currentState?.copy(seenInGameFriends = currentState.seenInGameFriends + seenFriends) ?: ClientState(seenInGameFriends = seenFriends.toSet())
            }
        }
    }

    /**
     * Completes once the first ResetTo has been dispatched, so callers can await it before reading
     * state.
     */
    val loadedPromise: Deferred<Unit>

    init {
        loadedPromise = loadFromPersistentStorage()
    }

    /**
     * Only a change between two non-null, unequal states is saved, so a change from null is not
     * written back and an action that leaves the state equal causes no write.
     */
    override fun onStateChanged(oldState: ClientState?, newState: ClientState?) {
        if (oldState != null && newState != null && oldState != newState) {
            saveToPersistentStorage(newState)
        }
    }

    private fun loadFromPersistentStorage() : Deferred<Unit>
    {
        if (supercellId.isNullOrEmpty())
        {
            action(Action.ResetTo(ClientState()))
            return CompletableDeferred(Unit)
        }

        Log.d("ClientStateStorage", "load from persistent storage $supercellId")
        return task {
            val storage = context.getSharedPreferences("ClientState", Context.MODE_PRIVATE)
            // A missing key and JSON that fails to parse both fall back to a default ClientState.
            var dataJSONString = storage?.getString(supercellId, null)
            var data: ClientState? = dataJSONString?.let {
                try { ClientState(JSONObject(it)) } catch (e : JSONException) { null }
            }
            data = data ?: ClientState()

            action(Action.ResetTo(data))
        } as Deferred<Unit>
    }

    private fun saveToPersistentStorage(state: ClientState) {
        // Without an id there is no key to store under, so state changes stay in memory only.
        if (supercellId.isNullOrEmpty())
        {
            return
        }
        task {
            context.getSharedPreferences("ClientState", Context.MODE_PRIVATE).edit().apply {
                putString(supercellId, state.toJSONObject().toString())
                apply()
            }
            Log.d("ClientStateStorage", "saved to persistent storage $supercellId")
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    companion object {
        /**
         * Wipes the stored state of every account at once: it deletes the file on API 24 and up,
         * and clears all its keys on older versions.
         */
        fun clearPersistentStorage(context: Context) {
            task {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.deleteSharedPreferences("ClientState")
                } else {
                    context.getSharedPreferences(
                        "ClientState",
                        Context.MODE_PRIVATE
                    )?.edit()?.apply {
                        clear()
                        apply()
                    }
                }
            }
        }
    }
}
