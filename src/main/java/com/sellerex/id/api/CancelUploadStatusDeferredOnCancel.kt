/*
 * Forwards a CancellationException to the held Deferred, cancelling it with that same exception as
 * the cause.
 */
package com.sellerex.id.api

import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

internal class CancelUploadStatusDeferredOnCancel(private val promise: Deferred<*>) : (CancellationException) -> Unit {
    override fun invoke(it: CancellationException) {
        promise.cancel(it)
    }
}
