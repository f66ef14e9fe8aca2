/*
 * Holds generic observable state. action applies an Actionable to the current state, calls the
 * onStateChanged hook for subclasses and then notifies listeners. Plain listeners run on the
 * calling thread inside the _listeners lock, and UI listeners run later through runInMainThread.
 * Listeners are held only by weak reference, so callers must keep their own reference to the
 * lambda or it is dropped.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.util.runInMainThread
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

abstract class Storage<T> {
    private val _myname = toString()
    private var _state: T? = null
    /**
     * Keys are weak references to listeners; the Int value is unused and always 0.
     */
    private val _listeners = ConcurrentHashMap<WeakReference<(T?)->Unit>, Int>()
    private val _uiListeners = ConcurrentHashMap<WeakReference<(T?)->Unit>, Int>()

    val state: T?
        get() = _state

    /**
     * Delivers the current state at once and then registers. Any earlier registration of the same
     * listener is removed first, so it is not notified twice.
     */
    fun onNext(listener: (T?) -> Unit) {
        listener(state)
        synchronized(_listeners) {
            removeListener(_listeners, listener)
            _listeners[WeakReference(listener)] = 0
        }
    }

    fun onNextUi(listener: (T?) -> Unit) {
        runInMainThread {
            listener(state)
        }
        synchronized(_uiListeners) {
            removeListener(_uiListeners, listener)
            _uiListeners[WeakReference(listener)] = 0
        }
    }

    fun unsubscribeOnNext(listener: (t: T?) -> Unit) {
        synchronized(_listeners) { removeListener(_listeners, listener) }
        synchronized(_uiListeners) { removeListener(_uiListeners, listener) }
    }

    private fun removeListener(fromListeners: ConcurrentHashMap<WeakReference<(T?)->Unit>, Int>, listener: (T?) -> Unit) {
        val iterator = fromListeners.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.key.get() == listener) {
                iterator.remove()
                break
            }
        }
    }

    /**
     * onStateChanged fires on every action, even when the new state equals the old one.
     */
    fun action(actionObject: Actionable<T>) {
        synchronized(_listeners) {
            val oldState = _state
            _state = actionObject.invoke(_state)
            onStateChanged(oldState, _state)

            // Listeners are held weakly; entries whose listener was collected are dropped
            val iterator = _listeners.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val listener = entry.key.get()
                listener?.invoke(state) ?: iterator.remove()
            }
        }

        // UI listeners read state when the posted block runs, so after rapid actions they may see
        // only a later state.
        runInMainThread {
            synchronized(_uiListeners) {
                val uiIterator = _uiListeners.iterator()
                while (uiIterator.hasNext()) {
                    val entry = uiIterator.next()
                    val listener = entry.key.get()
                    listener?.invoke(state) ?: uiIterator.remove()
                }
            }
        }
    }

    protected open fun onStateChanged(oldState: T?, newState: T?) {
    }
}
