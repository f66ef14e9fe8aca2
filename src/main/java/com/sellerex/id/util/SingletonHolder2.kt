/*
 * The same double-checked singleton as SingletonHolder but with a two-argument creator, so only
 * the pair of arguments from the first successful call is used.
 */
package com.sellerex.id.util

open class SingletonHolder2<out T, in A, in B>(creator: (A, B) -> T) {
    private var creator: ((A, B) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg1: A, arg2: B): T {
        val i = instance
        if (i != null) return i

        // Checked again under the lock so that concurrent first callers create only one instance.
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg1, arg2)
                instance = created
                creator = null
                created
            }
        }
    }
}
