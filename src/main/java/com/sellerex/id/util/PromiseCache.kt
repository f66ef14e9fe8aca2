/*
 * Memoizes one Deferred per key through a SoftReference, so the garbage collector may drop it. A
 * dropped or cleared entry makes get call fetch again.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred

internal class PromiseCache<T : Any>(val fetch: (String) -> Deferred<T>) {
    private val internalCache: ConcurrentHashMap<String, SoftReference<Deferred<T>>> = ConcurrentHashMap()

    operator fun get(key: String): Deferred<T> {
        internalCache[key]?.get()?.let { return it }
        return fetch(key).also { internalCache[key] = SoftReference(it) }
    }

    fun clear() {
        internalCache.clear()
    }
}
