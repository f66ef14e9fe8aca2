/*
 * Checks other apps' signing certificates against a whitelist and asks each matching app for a
 * stored value. requestSharedData sends every validated app an ordered broadcast carrying a
 * one-shot PendingIntent aimed at SharedDataReceiverBroadcastReceiver, with package and key in its
 * data Uri. It also registers a SharedDataResponseReceiver that gives an empty answer after a
 * delay. Replies reach DeferredCache by key and package, while timeouts complete the deferred
 * directly. The per-app deferreds are then combined, empty answers are dropped, and the cache
 * entry for the key is cleared.
 */
@file:JvmName("SharedDataBroadcastReceiverKt")

package com.sellerex.id

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.util.Log
import com.sellerex.id.util.all
import com.sellerex.id.util.always
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import java.security.MessageDigest
import kotlinx.coroutines.Deferred

/**
 * Returns true on the first signer whose fingerprint equals publicKey exactly, and the match is
 * case sensitive, so whitelist values need uppercase hex; a missing package or any other exception
 * is logged and gives false.
 */
internal fun validatePackage(context: Context, app: String, publicKey: String): Boolean {
    try {
        with(getPackageSignatures(context.packageManager, app)) {
            forEach {
                val sh256 = getSHA256(it).toHexStringWithColons()
                Log.d("SharedData","validatePackage: $app ${sh256} = $publicKey")
                if (sh256 == publicKey) {
                    return true
                }
            }
        }
    } catch (e: java.lang.Exception) {
        Log.w("SharedData","validatePackage: $app $e")
    }
    return false
}

private fun getPackageSignatures(packageManager: PackageManager, packageName: String): Array<Signature> {
    // From P onward the current signers come from signingInfo, and earlier releases use the
    // deprecated signatures field.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val info: PackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        info.signingInfo.apkContentsSigners
    } else {
        @Suppress("DEPRECATION") val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        info.signatures
    }
}

private fun getSHA256(signature: Signature): ByteArray {
    val md = MessageDigest.getInstance("SHA-256")
    return md.digest(signature.toByteArray())
}

private val hexArray = "0123456789ABCDEF".toCharArray()
private fun ByteArray.toHexStringWithColons(): String {
    // Each byte takes two hex digits plus a colon, except the last, so n bytes give 3n-1 chars,
    // and a 32-byte digest gives 95.
    val hexChars = CharArray(size * 3 - 1)
    for (j in indices) {
        // The mask turns signed bytes into 0..255, so -1 becomes 255 and prints "FF", while 171
        // prints "A" (171/16=10) then "B" (171%16=11).
        val v = this[j].toInt() and 0xFF
        hexChars[j * 3] = hexArray[v / 16]
        hexChars[j * 3 + 1] = hexArray[v % 16]
        if (j != size -1) hexChars[j * 3 + 2] = ':'
    }
    return String(hexChars)
}

fun Context.requestSharedData(
        key: String
): Deferred<List<String>> {
    return thenAsync(
            (SharedDataWhitelist.getInstance(this)).whitelist
    ) { whitelist ->
        val deferreds = whitelist
            .filterKeys { it != packageName }
            .filter { validatePackage(this, it.key, it.value) }
            .mapValues {
                DeferredCache.getDeferredPromise(key, it.key)
            }
            .map {
                val packageName = it.key
                val deferred = it.value

                val intent = Intent("com.sellerex.id.GetSharedData")
                // setPackage limits the broadcast to that one app.
                intent.setPackage(packageName)

                val innerIntent = Intent(this, SharedDataReceiverBroadcastReceiver::class.java)
                // Package as authority and key as query let the reply be routed without extras,
                // and they make each PendingIntent distinct despite sharing request code 1.
                innerIntent.data = Uri.Builder().authority(packageName).query(key).build()

                val pendingIntent = PendingIntent.getBroadcast(
                        this,
                        1,
                        innerIntent,
                        PendingIntent.FLAG_ONE_SHOT
                )

                intent.putExtra("sender", pendingIntent)
                intent.putExtra("key", key)

                // The result receiver runs only after the target app's receivers have finished
                // with the ordered broadcast.
                sendOrderedBroadcast(
                        intent,
                        null,
                        SharedDataResponseReceiver(
                                packageName,
                                pendingIntent,
                                deferred
                        ),
                        null,
                        0,
                        null,
                        null
                )

                deferred
            }

        // Empty results stand for apps that did not answer
        always(then(all(deferreds)) { jsons ->
            jsons.filter { it.isNotEmpty() }
        }) {
            DeferredCache.clear(key)
        }
    }
}
