/*
 * Holds a map from package name to expected digest and exposes it as a Deferred, so callers can
 * await it before it is ready. Construction starts a background task that reads a stored JSON
 * object from shared preferences, or uses the built-in WHITELIST when nothing usable is stored.
 * update applies a newer object and persists it. Both paths go through updateWhitelist under the
 * instance lock, and instances come from the SingletonHolder companion.
 */
package com.sellerex.id

import android.content.Context
import android.os.Build
import android.util.Log
import com.sellerex.id.util.SingletonHolder
import com.sellerex.id.util.task
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject

internal class SharedDataWhitelist private constructor(context: Context) {

    private val context = context.applicationContext

    /**
     * Starts as an incomplete CompletableDeferred, so awaiting callers suspend until the first
     * load or update. The private setter means only updateWhitelist replaces it.
     */
    internal var whitelist: Deferred<Map<String, String>> = CompletableDeferred()
        private set

    init {
        loadFromPersistentStorage()
    }

    private fun updateWhitelist(json: JSONObject, fromRemote: Boolean) {
        synchronized(this) {
            // a locally loaded list never replaces one that is already set
            if (whitelist.isCompleted && !fromRemote) {
                return
            }
            // Keeps only String-valued entries; for example, {"a":"x","b":1} yields {a=x}.
            val map = json.keys().asSequence().mapNotNull { key ->
                json.opt(key)?.let { it as? String }?.let { key to it }
            }.toMap()

            Log.d("SharedDataWhitelist", "updateWhitelist: fromRemote: $fromRemote ${map.keys}")

            // On first use this completes the original deferred, so callers already waiting
            // receive this map. complete returns false once the deferred is done.
            val completeWithNewValue = (whitelist as? CompletableDeferred)?.complete(map) ?: false

            // A completed deferred cannot change its value, so a remote update publishes a fresh
            // one. Callers holding the old reference keep the old map.
            if (!completeWithNewValue) {
                whitelist = CompletableDeferred(map)
            }
        }
    }

    /**
     * Applies the map in memory before writing the raw JSON, so the next load reads this object
     * instead of the default.
     */
    fun update(json: JSONObject) {
        updateWhitelist(json, fromRemote = true)
        saveToPersistentStorage(json)
    }

    private fun loadFromPersistentStorage() {
        task {
            Log.d("SharedDataWhitelist", "load from persistent storage")
            // A missing key and an unparseable stored string both fall back to WHITELIST.
            val map = context.getSharedPreferences(WHITELIST_SHARED_PREF, Context.MODE_PRIVATE)?.getString(WHITELIST_SHARED_PREF_KEY, null)?.let { string ->
                try {
                    JSONObject(string)
                } catch (e: JSONException) {
                    null
                }
            } ?: WHITELIST
            // Because this runs inside the task, an update that arrives first wins, and the guard
            // then drops this local result.
            updateWhitelist(map, fromRemote = false)
        }
    }

    private fun saveToPersistentStorage(json: JSONObject) {
        val string = json.toString()
        Log.d("SharedDataWhitelist", "save to persistent storage $string")
        context.getSharedPreferences(WHITELIST_SHARED_PREF, Context.MODE_PRIVATE)?.edit()?.putString(WHITELIST_SHARED_PREF_KEY, string)?.apply()
    }

    companion object : SingletonHolder<SharedDataWhitelist, Context>(::SharedDataWhitelist) {

        private const val WHITELIST_SHARED_PREF = "SharedDataWhitelist"
        private const val WHITELIST_SHARED_PREF_KEY = "Whitelist"

        // key: android package name
        // value: colon-separated hex SHA-256 digest expected for that package
        private val WHITELIST = JSONObject(mapOf(
            "com.sellerex.brawlstars" to "73:1A:29:E8:0B:7C:A8:9C:7E:9B:39:D3:81:82:1E:E8:DC:CD:1B:04:56:78:2F:78:86:50:94:5E:7D:60:D8:D3",
            "com.sellerex.boombeach" to "4E:06:BD:0A:53:1F:FE:9E:17:53:C5:23:8E:50:EA:B8:5B:02:F1:78:14:C0:FA:25:65:38:2C:C0:23:D1:57:02",
            "com.sellerex.clashofclans" to "9E:A1:46:D9:35:C0:BE:2E:4B:57:63:96:E6:A5:E1:DE:6D:CB:69:A7:1A:F4:E4:17:B0:A5:B8:FE:8E:0D:4D:9C",
            "com.sellerex.clashroyale" to "59:EA:9D:ED:5F:79:29:8A:50:10:3D:25:44:97:CA:71:CA:80:33:24:92:C7:49:37:50:44:87:9B:8F:09:93:57",
            "com.sellerex.hayday" to "22:65:E9:01:9D:3E:0A:FC:1A:05:53:1D:14:F4:FF:53:46:A3:23:F7:ED:D1:F7:22:16:71:B7:64:C0:CC:1B:AB",
            "com.sellerex.clashquest" to "15:A7:20:59:96:51:FB:1D:9F:A6:4F:58:5B:C9:58:85:A1:33:53:7B:85:9B:6C:2A:C9:E8:EF:51:39:FD:F6:D1"
        ))

        /**
         * Removes the whole preferences file on API 24 and above, and only clears its entries
         * otherwise. The in-memory map of an existing instance is left unchanged.
         */
        fun clearPersistentStorage(context: Context) {
            task {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.deleteSharedPreferences(WHITELIST_SHARED_PREF)
                } else {
                    context.getSharedPreferences(WHITELIST_SHARED_PREF, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
                }
            }
        }
    }
}
