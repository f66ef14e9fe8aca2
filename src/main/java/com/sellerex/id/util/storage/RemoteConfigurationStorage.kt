/*
 * Keeps one remote configuration in memory and mirrors it to the app's shared preferences.
 * Construction reads the stored JSON and version back and installs them through a reset action.
 * Later changes reach preferences only through onStateChanged, and clear drops both the in-memory
 * state and the stored preferences.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.os.Build
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.task
import org.json.JSONException
import org.json.JSONObject

internal class RemoteConfigurationStorage(val context: Context) : Storage<RemoteConfiguration?>() {
    private sealed class Action : Actionable<RemoteConfiguration?> {
        /**
         * Replaces the state wholesale and ignores the current one; every state change in this
         * class goes through it.
         */
        data class ResetTo(val state: RemoteConfiguration?) : RemoteConfigurationStorage.Action() {
            override fun invoke(currentState: RemoteConfiguration?) = state
        }
    }

    /**
     * Writes only when both states are non-null and differ. The initial load (old state null) and
     * clear (new state null) therefore never write, and neither does the first reset after a
     * clear.
     */
    override fun onStateChanged(oldState: RemoteConfiguration?, newState: RemoteConfiguration?) {
        if (oldState != null && newState != null && oldState != newState) {
            saveToPersistentStorage(newState)
        }
    }

    init {
        loadFromPersistentStorage()
    }

    fun reset(value: RemoteConfiguration) {
        action(Action.ResetTo(value))
    }

    private fun loadFromPersistentStorage() {
        val prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val storedConfiguration = prefs.getString("storedConfiguration", null)
        val storedConfigurationVersion = prefs.getString("storedConfigurationVersion", null)

        // Missing or malformed stored JSON falls back to an empty object, so the loaded
        // configuration is never null, though its version may be.
        val json = if (storedConfiguration != null) {
            try {
                JSONObject(storedConfiguration)
            } catch (e: JSONException) {
                null
            }
        } else null

        val remoteConfig = RemoteConfiguration(
            values = json ?: JSONObject(),
            version = storedConfigurationVersion
        )

        action(Action.ResetTo(remoteConfig))
    }

    private fun saveToPersistentStorage(state: RemoteConfiguration) {
        task {
            val prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("storedConfiguration", state.values.toString())
            // A null version is not written, which leaves any previously stored version in place.
            state.version?.let { version -> editor.putString("storedConfigurationVersion", version) }
            editor.apply()
            editor
        }
    }

    fun clear() {
        action(Action.ResetTo(null))
        task {
            // deleteSharedPreferences exists only from API 24, so older devices clear the entries
            // through an editor instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                val prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                val editor = prefs?.edit()
                editor?.clear()
                editor?.apply()
                editor
            } else {
                context.deleteSharedPreferences("MyPreferences")
            }
        }
    }
}
