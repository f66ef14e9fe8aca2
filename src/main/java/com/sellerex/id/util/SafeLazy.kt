/*
 * Wraps a one-time initializer behind a value property and caches its result after the first
 * successful run, using a double-checked lock. A failing initializer is caught, logged and
 * reported as null, and nothing is cached, so the next read of value runs it again.
 */
package com.sellerex.id.util

import android.util.Log
import java.io.Serializable

// Lazy implementation that logs initialization failures and yields null instead of throwing
class SafeLazy<T>(initializer: () -> T, lock: Any? = null) : Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE
    private val lock = lock ?: this

    val value: T
        get() {
            // Fast path: once a value is stored, the volatile field is read without taking the
            // lock.
            if (_value !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _value as T
            }

            return synchronized(lock) {
                val _v_ = _value
                // Checked again under the lock, since another thread may have stored a value while
                // this one waited.
                if (_v_ !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v_ as T)
                } else {
                    try {
                        val typedValue = initializer!!()
                        _value = typedValue
                        initializer = null
                        typedValue
                    } catch (safeException: Exception) {
                        Log.w("SafeLazy", "Failed to initialize", safeException)
                        null
                    }
                }
            } as T
        }

    val isInitialized: Boolean
        get() = _value !== UNINITIALIZED_VALUE

    override fun toString(): String {
        return if (isInitialized) value.toString() else "Lazy value not initialized yet."
    }
}
