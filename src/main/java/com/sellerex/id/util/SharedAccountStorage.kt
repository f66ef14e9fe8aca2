/*
 * Saves and reloads IdAccount lists for one environment through SharedDataStorage. saveAccounts
 * writes every account as a single JSON array string under the environment's key.
 * loadSharedAccounts asks requestSharedData for that key, parses each returned string into
 * accounts and flattens them into one list. successUiWith then assigns that list to
 * sharedAccounts.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log
import com.sellerex.id.IdAccount
import com.sellerex.id.requestSharedData
import org.json.JSONArray
import org.json.JSONException

open class SharedAccountStorage(private val context: Context, val environment: String) {
    companion object {
        private const val TAG = "SharedAccountStorage"
    }

    var sharedAccounts: List<IdAccount> = emptyList()
        protected set

    open fun saveAccounts(accounts: List<IdAccount>) {
        val storage = SharedDataStorage.getInstance(context)
        val keyAccounts = SharedDataStorage.getKeyAccounts(environment)
        val jsonArray = accounts.fold(JSONArray()) { acc, account -> acc.put(account.toJsonObject()) }
        storage.putString(keyAccounts, jsonArray.toString())
    }

    open fun loadSharedAccounts() {
        // With an empty environment nothing is requested, and sharedAccounts keeps its current
        // value.
        if (environment.isEmpty()) {
            return
        }

        context.requestSharedData(SharedDataStorage.getKeyAccounts(environment)).then { stringifyAccounts ->
            Log.d(TAG, "loadSharedAccounts: $stringifyAccounts")
            stringifyAccounts.flatMap { stringifyAccount ->
                try {
                    IdAccount.parse(JSONArray(stringifyAccount))
                } catch (exception: JSONException) {
                    // A string that is not valid JSON adds no accounts instead of failing the
                    // whole load.
                    emptyList()
                }
            }
        }.successUiWith(this) { receiver, accounts -> receiver.sharedAccounts = accounts }
    }
}
