/*
 * Delivers to onSuccess or onFail only the outcome of the newest Deferred passed to next, so a
 * slow older request cannot override a newer one.
 */
package com.sellerex.id.util

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

internal class SwitchMapper<V>(val onSuccess: (V) -> Unit, val onFail: (Exception) -> Unit) {
    private var latest: Deferred<V>? = null

    /**
     * The wrapper becomes latest at once, so a call made during the delay suppresses its outcome,
     * though block still runs.
     */
    fun delayedNext(delayMillis: Long, block: () -> Deferred<V>) = next(GlobalScope.async { delay(delayMillis); block().await() })

    fun next(promise: Deferred<V>) {
        latest = promise

        // Only results of the most recent promise are delivered
        promise.subscribeUiWith(this, { _, it ->
            if (latest == promise) {
                onSuccess(it)
            }
        }, { _, it ->
            if (latest == promise) {
                onFail(it)
            }
        })
    }
}
