/*
 * Stores strings under a preference file name, using EncryptedSharedPreferences when it can be
 * built and SecurePreferences otherwise. The encrypted store is built lazily and skipped below API
 * 23 or after an earlier failed attempt. put and get both check that lazy value, so they use the
 * same store for the life of an instance.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

internal class EncryptedStorage(private val context: Context, private val preferenceName: String) {
    private val encryptedSharedPreferences by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The failure flag lives in the plain SharedPreferences file of the same name, so once
            // it is set, every later instance skips the encrypted path.
            if (!context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                    .getBoolean(FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS, false)
            ) {
                try {

                    val mainKey = MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build()

                    return@lazy EncryptedSharedPreferences.create(
                        context,
                        preferenceName,
                        mainKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                } catch (exception: Exception) {
                    Log.w(TAG, "Failed to create EncryptedSharedPreferences", exception)
                    context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit()
                        .putBoolean(FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS, true).apply()
                }
            }
        }
        return@lazy null
    }

    private val securePreferences by lazy {
        val preferenceData = charArrayOf(
            'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', '0',
            '0', '0', '0', '0', '0', '0', '0'
        )
        val packageName: String = context.packageName
        var key = ""
        var i = packageName.length
        // Walks the package name from last character to first, XORs each with preferenceData at
        // index i mod its size and keeps the low 5 bits. Each key character thus falls between '0'
        // and 'O'; low bits 0x05, for example, give '5'.
        while (--i >= 0) {
            key += 0x30.toChar() + ((packageName[i].toInt() xor
                preferenceData[i % preferenceData.size].toInt()) and 0x1f
            )
        }

        SecurePreferences(context, preferenceName, key, true)
    }

    fun put(key: String, value: String?) {
        if (encryptedSharedPreferences != null) {
            encryptedSharedPreferences!!.edit()
                .putString(key, value).apply()
        } else {
            securePreferences.put(key, value)
        }
    }

    /**
     * A missing key comes back as an empty string from either store.
     */
    fun get(key: String): String = if (encryptedSharedPreferences != null) {
        encryptedSharedPreferences!!.getString(key, null) ?: ""
    } else {
        securePreferences.getString(key) ?: ""
    }

    /**
     * Gives SingletonHolder2 a factory that builds an instance from a Context and a preference
     * name.
     */
    companion object : SingletonHolder2<EncryptedStorage, Context, String>(
        { context, preferences -> EncryptedStorage(context, preferences) }
    ) {
        private const val TAG = "EncryptedStorage"
        private const val FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS = "FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS"
    }
}
