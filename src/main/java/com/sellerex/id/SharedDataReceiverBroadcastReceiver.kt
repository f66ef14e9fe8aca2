/*
 * Takes the reply fired through the PendingIntent from requestSharedData and resolves the deferred
 * for that key and package. A missing "result" extra, as sent on every refusal path, becomes an
 * empty string, which requestSharedData drops as no answer.
 */
package com.sellerex.id

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class SharedDataReceiverBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.data?.authority?.let { sender ->
            intent.data?.query?.let { key ->
                val result = intent.getStringExtra("result") ?: ""
                Log.d("SharedData","received $key $sender $result")
                DeferredCache.resolve(key, sender, result)
            }
        }
    }
}
