/*
 * Answers a shared-data request from another app by reading a PendingIntent and a key, checking
 * the creator package of that PendingIntent against the whitelist and its signing certificate, and
 * firing the PendingIntent with the stored value under "result" when every check passes. Once a
 * sender is present, each other path fires it with no data, so the requester is still called back;
 * any exception is swallowed.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.sellerex.id.util.SharedDataStorage
import com.sellerex.id.util.fail
import com.sellerex.id.util.success

class SharedDataBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Without a sender there is nobody to answer, so the request is dropped silently.
            val sender = intent.getParcelableExtra<PendingIntent>("sender")
            if (sender != null) {

                val key = intent.getStringExtra("key")

                Log.d("SharedData", "handle $sender $key")

                // creatorPackage needs API 17, so older devices cannot identify the requester and
                // always get an empty answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    val senderPackageName =
                        sender.creatorPackage ?: return sender.send()

                    fail(
                        success((SharedDataWhitelist.getInstance(context)).whitelist) { whitelist ->
                            val senderValidationKey = whitelist[senderPackageName]

                            if (
                                    senderValidationKey != null &&
                                    validatePackage(context, senderPackageName, senderValidationKey) &&
                                    key != null
                            ) {
                                val shareKey = SharedDataStorage.getInstance(context).getString(key)

                                if (shareKey != null) {
                                    val data = Intent()
                                    data.putExtra("result", shareKey)

                                    // Fills in the "result" extra that the requester's
                                    // SharedDataReceiverBroadcastReceiver reads.
                                    sender.send(context, 0, data)
                                } else {
                                    sender.send()
                                }

                            } else {
                                sender.send()
                            }
                        }
                    ) {
                        // This second block also fires the sender without data, so the requester
                        // is never left waiting on this side.
                        sender.send()
                    }
                } else {
                    sender.send()
                }
            }
        } catch (ignored: Exception) {}
    }
}
