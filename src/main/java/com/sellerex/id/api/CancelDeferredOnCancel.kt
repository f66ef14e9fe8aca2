/*
 * Cancels the held Deferred and passes along the same CancellationException as its cause.
 */
package com.sellerex.id.api

import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

internal class CancelDeferredOnCancel(private val promise: Deferred<*>) : (CancellationException) -> Unit {
    override fun invoke(it: CancellationException) {
        promise.cancel(it)
    }
}
