/*
 * Runs actions on Android's main thread, calling them directly when the caller is already on it
 * and otherwise posting them to a Handler bound to the main Looper.
 */
package com.sellerex.id.util

import android.os.Handler
import android.os.Looper

fun runInMainThread(action: () -> Unit) {
    val mainLooper = Looper.getMainLooper()
    if (Looper.myLooper() == mainLooper) {
        action()
    } else {
        Handler(mainLooper).post {
            action()
        }
    }
}

fun <T> Iterable<T>.forEachRunInMainThread(action: (T) -> Unit) {
    val mainLooper = Looper.getMainLooper()
    if (Looper.myLooper() == mainLooper) {
        forEach {
            action(it)
        }
    } else {
        // One handler posts each element as its own message, so the actions run later, in
        // iteration order.
        val handler = Handler(mainLooper)
        forEach {
            handler.post {
                action(it)
            }
        }
    }
}
