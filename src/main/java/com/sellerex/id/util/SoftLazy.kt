/*
 * Holds fetch's result through a soft reference, so the next read fetches again once the collector
 * clears it or if the result was null.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference

class SoftLazy<out T>(val fetch: () -> T) {
    private var _value: SoftReference<T>? = null

    val value: T
        get() {
            _value?.get()?.let { return it }
            val fetched = fetch()
            this._value = SoftReference(fetched)
            return fetched
        }
}
