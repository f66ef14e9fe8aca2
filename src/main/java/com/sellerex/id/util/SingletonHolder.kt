/*
 * Lazily creates a single T under double-checked locking, and arguments passed after the first
 * successful call are ignored.
 */
package com.sellerex.id.util

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Clearing creator frees what it captured. If creator threw, it stays set and the
                // next call retries.
                creator = null
                created
            }
        }
    }
}
