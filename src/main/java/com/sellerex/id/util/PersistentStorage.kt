/*
 * Wraps an EncryptedStorage named after this class and exposes string get and put through the
 * companion's getInstance.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log

class PersistentStorage private constructor(context: Context) {

    /**
     * If opening fails, the error is logged, every get returns null and every put does nothing.
     */
    private val encryptedStorage: EncryptedStorage? = try {
        EncryptedStorage(
            context,
            "com.sellerex.id.util.PersistentStorage"
        )
    } catch (e: Exception) {
        Log.w(TAG, "Failed to create encrypted storage " + e, e)
        null
    }

    fun putString(key: String, value: String?): Unit? {
        return encryptedStorage?.put(key, value)
    }

    fun getString(key: String): String? {
        return encryptedStorage?.get(key)
    }

    companion object : SingletonHolder<PersistentStorage, Context>(::PersistentStorage) {
        private const val TAG = "PersistentStorage"
    }
}
