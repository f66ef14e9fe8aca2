/*
 * Failure callback that discards the exception and does nothing.
 */
package com.sellerex.id.ui.game

internal object IgnoreFriendResultFailure : (Exception) -> Unit {
    override fun invoke(exception: Exception) {}
}
