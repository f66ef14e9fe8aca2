package com.sellerex.id.util

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * SharedPreferences whose values are AES encrypted with a key made from secureKey. With
 * encryptKeys, key names are stored as their HMAC rather than in plain text.
 */
internal class SecurePreferences(
    context: Context,
    preferenceName: String,
    secureKey: String,
    private val encryptKeys: Boolean
) {
    private val preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    private val keyBytes = MessageDigest.getInstance("SHA-256").digest(secureKey.toByteArray())

    /**
     * A null value removes the key. The value is stored as Base64 of a random IV and the cipher
     * text.
     */
    fun put(key: String, value: String?) {
        if (value == null) {
            preferences.edit().remove(storedKey(key)).apply()
            return
        }
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.toByteArray())
        preferences.edit().putString(storedKey(key), Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)).apply()
    }

    fun getString(key: String): String? {
        val data = preferences.getString(storedKey(key), null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: return null
        return String(cipher(Cipher.DECRYPT_MODE, data.copyOfRange(0, 16)).doFinal(data, 16, data.size - 16))
    }

    private fun cipher(mode: Int, iv: ByteArray) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(iv))
    }

    private fun storedKey(key: String): String = if (encryptKeys) {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(keyBytes, "HmacSHA256")) }
        Base64.encodeToString(mac.doFinal(key.toByteArray()), Base64.NO_WRAP)
    } else {
        key
    }
}
