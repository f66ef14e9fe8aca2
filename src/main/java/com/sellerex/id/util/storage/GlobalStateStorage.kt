/*
 * Holds app-wide GlobalState, whose hiddenSharedAccounts grows as accounts are hidden, and mirrors
 * it in the GlobalState shared preferences. Construction runs a load inside task that resets the
 * state to what is stored. hideSharedAccount dispatches an action through the inherited action(),
 * and each resulting non-null change is written back inside task. clearPersistentStorage removes
 * the whole file.
 */
package com.sellerex.id.util.storage

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.Log
import com.sellerex.id.model.GlobalState
import com.sellerex.id.util.task
import org.json.JSONException
import org.json.JSONObject

class GlobalStateStorage(val context: Context) : Storage<GlobalState>()
{
    /**
     * Private, so code outside this class changes state only through hideSharedAccount.
     */
    private sealed class Action : Actionable<GlobalState>
    {
        data class ResetTo(val state: GlobalState) : Action()
        {
            override fun invoke(currentState: GlobalState?): GlobalState {
                return state
            }
        }

        data class HideSharedAccount(val sharedAccount: String) : Action()
        {
            override fun invoke(currentState: GlobalState?): GlobalState
            {
                // Adds the account through the first constructor field; with no state loaded yet,
                // the result holds just this account.
                return currentState?.copy(currentState.hiddenSharedAccounts + sharedAccount) ?: GlobalState(setOf(sharedAccount))
            }
        }
    }

    init
    {
        // The load's completion is not exposed, so callers cannot wait for it.
        loadFromPersistentStorage()
    }

    fun hideSharedAccount(supercellId: String)
    {
        action(Action.HideSharedAccount(supercellId))
    }

    override fun onStateChanged(oldState: GlobalState?, newState: GlobalState?)
    {
        // Saves only when both states are non-null and unequal, so the reset from null and a
        // repeated hide of the same account are not written.
        if (oldState != null && newState != null && oldState != newState)
        {
            saveToPersistentStorage(newState)
        }
    }

    private fun loadFromPersistentStorage()
    {
        Log.d("GlobalStateStorage", "load from persistent storage")
        task {
            val storage = context.getSharedPreferences("GlobalState", Context.MODE_PRIVATE)
            // The whole state is one JSON string under the key data; a missing or unparsable value
            // gives a default GlobalState.
            var dataJSONString = storage?.getString("data", null)
            var data: GlobalState? = dataJSONString?.let {
                try { GlobalState(JSONObject(it)) } catch (e : JSONException) { null }
            }
            data = data ?: GlobalState()

            action(Action.ResetTo(data))
        }
    }

    private fun saveToPersistentStorage(state: GlobalState) {
        task {
            context.getSharedPreferences("GlobalState", Context.MODE_PRIVATE).edit().apply {
                putString("data", state.toJSONObject().toString())
                apply()
            }
            Log.d("GlobalStateStorage", "saved to persistent storage")
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    companion object {
        fun clearPersistentStorage(context: Context) {
            task {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.deleteSharedPreferences("GlobalState")
                } else {
                    context.getSharedPreferences(
                        "GlobalState",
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
