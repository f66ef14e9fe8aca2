/*
 * Serves as the result receiver of the per-app ordered broadcast and runs after that app's
 * receivers are done. One second later it fires the PendingIntent itself and completes the
 * deferred with an empty string, and complete succeeds only if no answer has settled it yet.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SharedDataResponseReceiver(
        private val app: String,
        private val pendingIntent: PendingIntent,
        private val deferred: CompletableDeferred<String>
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("SharedData","$app complete")
        // Falls back to an empty result if the app has not answered within a second
        GlobalScope.launch {
            delay(1000L)

            // If the PendingIntent has already been used, the one-shot send throws and the
            // exception is ignored.
            try { pendingIntent.send() } catch (ignored: Exception) {}

            if(deferred.complete("")) {
                Log.d("SharedData","$app timed out")
            }
        }
    }
}
