/*
 * Holds a Base64 X.509-encoded EC public key string and lazily builds a PublicKey from it on first
 * access, logging and yielding null if decoding or key creation throws.
 */
package com.sellerex.id.ui.remoteassets

import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

internal data class PublicKeyHolder(val publicKeyString: String, val productionScid: Boolean) {
  val publicKey: PublicKey? by lazy {
    try {
      KeyFactory.getInstance(
          "EC"
      ).generatePublic(X509EncodedKeySpec(Base64.decode(publicKeyString, Base64.DEFAULT)))
    } catch (e: Exception) {
      Log.e("PublicKeyHolder", "Failed to instantiate public key $publicKeyString", e)
      null
    }
  }
}
