package com.sellerex.id.util

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * This class implements a way to get data that is only fetched asynchronously, but cached once
 * fetched.
 *
 * Uses a [ConcurrentHashMap] under the hood for the cache and simply trust the garbage collector to
 * clear [SoftReference]s when needed.
 */
internal class VariantCache<T>(
        private val fetch: (String, (T) -> Unit) -> Unit
) {
    private val internalCache = ConcurrentHashMap<String, SoftReference<T>>()

    // Callbacks waiting per key for a fetch in progress. Guarded by its own lock, which also
    // prevents starting a second fetch for a key that is already being fetched.
    private val receivers = LinkedHashMap<String, MutableList<(T) -> Unit>>()

    /**
     * Get the data that the passed in key refers to. Will attempt to get the data synchronously
     * but that might not be possible.
     *
     * If the data has already been fetched, the callback will be called immediately. Otherwise, the
     * data will be fetched and then the callback will be called on the main thread.
     *
     * @param key the key to get data for
     * @param callback the callback to schedule for receiving the data
     */
    fun get(key: String, callback: (T) -> Unit) {
        // The SoftReference may have been cleared by the GC, which yields null here and triggers a
        // new fetch.
        val cached = internalCache[key]?.get()
        if (cached != null) {
            // Cached value still available, so call the callback synchronously.
            callback(cached)
        } else {
            synchronized(receivers) {
                // An entry means a fetch for this key has started and its callback has not yet
                // reached callReceivers.
                if (receivers.containsKey(key)) {
                    // A fetch attempt is already in progress, so just add this callback to the list
                    receivers[key]?.add(callback)
                } else {
                    // No fetch attempt in progress, so register this callback as the first one
                    // for this key and start fetching.
                    receivers[key] = mutableListOf(callback)

                    // Hold the cache weakly so a running fetch does not keep it alive.
                    val weakInternalCache = WeakReference(internalCache)
                    // fetch is invoked while holding the receivers lock. If it completes
                    // synchronously on the main thread, callReceivers re-enters that lock, which
                    // works because monitors are reentrant. If fetch never calls back, the entry
                    // stays and later calls for this key only queue.
                    fetch(key) { fetched ->
                        weakInternalCache.get()?.put(key, SoftReference(fetched))
                        // Waiting callbacks always run on the main thread. A cache hit instead
                        // runs on the caller's thread.
                        runInMainThread {
                            callReceivers(key, fetched)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only drops cached values. Pending receivers are kept, and fetches in progress still store
     * their result when they complete.
     */
    fun clear() {
        internalCache.clear()
    }

    private fun callReceivers(variant: String, fetched: T) {
        synchronized(receivers) {
            receivers[variant]?.forEach { it(fetched) }
            // Removing the entry lets the next cache miss for this key start a fresh fetch.
            receivers.remove(variant)
        }
    }
}
