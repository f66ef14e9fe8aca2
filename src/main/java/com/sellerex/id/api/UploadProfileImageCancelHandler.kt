/*
 * Forwards a cancellation to the held Deferred, passing along the same CancellationException as
 * the cause of its cancellation.
 */
package com.sellerex.id.api

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred

internal class UploadProfileImageCancelHandler(private val promise: Deferred<*>) :
    (CancellationException) -> Unit {
    override fun invoke(it: CancellationException) {
        promise.cancel(it)
    }
}
