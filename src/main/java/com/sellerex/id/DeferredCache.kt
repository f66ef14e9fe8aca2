package com.sellerex.id

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

/**
 * Cache for completable deferreds in the form of <key, app, CompletableDeferred>.
 */
internal object DeferredCache {

    private val deferredCache: ConcurrentHashMap<String, ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>> =
        ConcurrentHashMap()

    /**
     * Entries are held through SoftReference, so a deferred no caller still holds may be
     * reclaimed; the next call then creates and stores a fresh one.
     */
    fun getDeferredPromise(key: String, app: String): CompletableDeferred<String> {
        val appCache = deferredCache[key] ?: ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>().also { deferredCache[key] = it }
        val completable = appCache[app]?.get()

        // if we already have completable for this request, return it
        if (completable != null) {
            return completable
        }

        // create new completable, store/replace it in cache and return it
        CompletableDeferred<String>().let {
            appCache[app] = SoftReference(it)
            return it
        }
    }

    /**
     * Does nothing when key or app is unknown or the deferred was reclaimed; an already completed
     * deferred keeps its first result.
     */
    fun resolve(key: String, app: String, result: String) {
        (deferredCache[key]?.get(app)?.get())?.complete(result)
    }

    fun clear(key: String) {
        // Pending deferreds under this key are dropped without being completed.
        deferredCache.remove(key)?.clear()
    }
}
