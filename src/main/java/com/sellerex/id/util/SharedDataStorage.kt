/*
 * A process-wide wrapper around an EncryptedStorage, obtained through getInstance, so the Context
 * of the first call creates it. If the encrypted storage cannot be built, the failure is logged,
 * putString returns null and getString yields null.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log

class SharedDataStorage private constructor(context: Context) {
    private val encryptedStorage = try {
        EncryptedStorage(context, "com.sellerex.id.util.SharedDataStorage")
    } catch (exception: Exception) {
        Log.w("SharedDataStorage", "Failed to create encrypted storage $exception", exception)
        null
    }

    fun putString(key: String, value: String?): Unit? = encryptedStorage?.put(key, value)

    fun getString(key: String): String? {
        return encryptedStorage?.get(key)
    }

    companion object : SingletonHolder<SharedDataStorage, Context>(::SharedDataStorage) {
        private const val PREFIX = "SCID"

        /**
         * For environment prod this yields SCID_prod_accounts.
         */
        fun getKeyAccounts(environment: String): String = "${PREFIX}_${environment}_accounts"
    }
}
