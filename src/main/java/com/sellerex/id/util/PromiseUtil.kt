/*
 * Extension and factory functions that give kotlinx Deferred values a promise-style API, with
 * callbacks, chaining, error mapping and combinators. Callback helpers start a fire-and-forget
 * coroutine in GlobalScope that awaits the receiver, and they return that same receiver so calls
 * can be chained. The Ui variants run on Dispatchers.Main. The "then" family runs on
 * Dispatchers.Unconfined and returns a new Deferred. Callbacks attached separately run in separate
 * coroutines, so their relative order is not fixed.
 */
package com.sellerex.id.util

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Never waits. A pending deferred gives null, and a failed one also gives null. The runBlocking
 * only unwraps a result that is already there.
 */
val <T> Deferred<T?>.value: T?
    get() = if (isCompleted) {
        runBlocking {
            try {
                await()
            } catch (e: Exception) {
                null
            }
        }
    } else null

/**
 * Runs on Dispatchers.Default. An exception thrown by block itself is caught and dropped, the same
 * as a failure of the receiver.
 */
@Suppress("UNCHECKED_CAST")
infix fun <T> Deferred<out T>.success(block: (T) -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            block.invoke(await())
        } catch (e: Exception) {
            // ignore
        }
    }

    // The cast only widens the variance of the same object, so the caller can keep chaining on it.
    return this as Deferred<T>
}

@Suppress("UNCHECKED_CAST")
infix fun <T> Deferred<out T>.fail(block: (Exception) -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            await()
        } catch (e: Exception) {
            block.invoke(e)
        }
    }

    return this as Deferred<T>
}

@Suppress("UNCHECKED_CAST")
infix fun <T> Deferred<out T>.always(block: () -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            await()
        } catch (ignored: Exception) {
        } finally {
            block.invoke()
        }
    }

    return this as Deferred<T>
}

/**
 * If success throws, fail receives that exception. Then always runs in every case.
 */
fun <T> Deferred<T>.subscribe(
    success: (T) -> Unit,
    fail: (Exception) -> Unit,
    always: (() -> Unit)? = null
) {
    GlobalScope.launch {
        try {
            success.invoke(await())
        } catch (e: Exception) {
            fail.invoke(e)
        } finally {
            always?.invoke()
        }
    }
}

infix fun <T> Deferred<T>.successUi(block: (T) -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            block.invoke(await())
        } catch (e: Exception) {
            // ignore
        }
    }

    return this
}

infix fun <T> Deferred<T>.failUi(block: (Exception) -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            await()
        } catch (e: Exception) {
            block.invoke(e)
        }
    }

    return this
}

infix fun <T> Deferred<T>.alwaysUi(block: () -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            await()
        } catch (ignored: Exception) {
        } finally {
            block.invoke()
        }
    }

    return this
}

/**
 * A failure of the receiver makes the returned Deferred fail with the same exception, and block is
 * skipped.
 */
infix fun <T, R> Deferred<T>.thenUi(block: (T) -> R): Deferred<R> {
    return GlobalScope.async(Dispatchers.Main) { block.invoke(await()) }
}

infix fun <T, R> Deferred<T>.thenAsyncUi(block: (T) -> Deferred<R>): Deferred<R> {
    return GlobalScope.async(Dispatchers.Main) { block.invoke(await()).await() }
}

infix fun <T, R> Deferred<T>.then(block: (T) -> R): Deferred<R> {
    // With Unconfined, block runs on whatever thread resumes the await, often the one that
    // completed the receiver.
    return GlobalScope.async(Dispatchers.Unconfined) { block.invoke(await()) }
}

infix fun <T, R> Deferred<T>.thenAsync(block: (T) -> Deferred<R>): Deferred<R> {
    // The inner Deferred is awaited as well, so the result is flattened to Deferred<R> instead of
    // Deferred<Deferred<R>>.
    return GlobalScope.async(Dispatchers.Unconfined) { block.invoke(await()).await() }
}

// The same helpers called in plain form, with the deferred as the first argument.
@JvmName("successOf") fun <T> success(deferred: Deferred<T>, block: (T) -> Unit) = deferred.success(block)
@JvmName("successUiOf") fun <T> successUi(deferred: Deferred<T>, block: (T) -> Unit) = deferred.successUi(block)
@JvmName("failOf") fun <T> fail(deferred: Deferred<T>, block: (Exception) -> Unit) = deferred.fail(block)
@JvmName("alwaysOf") fun <T> always(deferred: Deferred<T>, block: () -> Unit) = deferred.always(block)
@JvmName("thenOf") fun <T, R> then(deferred: Deferred<T>, block: (T) -> R) = deferred.then(block)
@JvmName("thenAsyncOf") fun <T, R> thenAsync(deferred: Deferred<T>, block: (T) -> Deferred<R>) = deferred.thenAsync(block)

fun <C, V> Deferred<V>.failUiWith(context: C, block: (C, Exception) -> Unit): Deferred<V> {
    // The weak reference lets the context, for example a screen object, be collected while the
    // receiver is still pending. If it is collected, block is silently skipped.
    val weakContext = WeakReference(context)
    return failUi { e ->
        weakContext.get()?.let {
            block.invoke(it, e)
        }
    }
}

fun <C, V> Deferred<V>.successUiWith(context: C, block: (C, V) -> Unit): Deferred<V> {
    val weakContext = WeakReference(context)
    return successUi { v ->
        weakContext.get()?.let {
            block.invoke(it, v)
        }
    }
}

fun <C, V> Deferred<V>.subscribeUiWith(
    context: C,

    success: ((C, V) -> Unit)? = null,
    fail: ((C, Exception) -> Unit)? = null,
    always: ((C) -> Unit)? = null
): Deferred<V> {
    // The context is read again in each phase, so it can vanish between success and always.
    // Callbacks whose context is gone are skipped.
    val weakContext = WeakReference(context)
    GlobalScope.launch(Dispatchers.Main) {
        try {
            val v = await()
            weakContext.get()?.also {
                success?.invoke(it, v)
            }
        } catch (e: Exception) {
            weakContext.get()?.also {
                fail?.invoke(it, e)
            }
        } finally {
            weakContext.get()?.also {
                always?.invoke(it)
            }
        }
    }

    return this
}

/**
 * Turns a failure into a normal value. For example, a receiver failing with an IOException and
 * transform { null } gives a Deferred that succeeds with null.
 */
infix fun <V> Deferred<V>.mapFail(transform: (Exception) -> V) =
    GlobalScope.async(Dispatchers.Unconfined) {
        try {
            await()
        } catch (e: Exception) {
            transform(e)
        }
    }

/**
 * Keeps the failure but swaps the exception, for example wrapping a low-level error in a domain
 * exception.
 */
infix fun <V> Deferred<V>.thenFail(transform: (Exception) -> Exception) =
    GlobalScope.async(Dispatchers.Unconfined) {
        try {
            await()
        } catch (e: Exception) {
            throw transform(e)
        }
    }

/**
 * When the timeout passes, only the await is cancelled, not the receiver. For example,
 * nullAfter(500) on a source finishing at 800 ms yields null at about 500 ms while the source
 * keeps running.
 */
infix fun <V> Deferred<V?>.nullAfter(timeoutMillis: Long) =
    GlobalScope.async(Dispatchers.Unconfined) {
        withTimeoutOrNull(timeoutMillis) { await() }
    }

@JvmName("mapFailOf") fun <V> mapFail(deferred: Deferred<V>, transform: (Exception) -> V) = deferred.mapFail(transform)
@JvmName("nullAfterOf") fun <V> nullAfter(deferred: Deferred<V?>, timeoutMillis: Long) = deferred.nullAfter(timeoutMillis)

/**
 * Built on fail, so block gets only cancellations. Other failures are ignored here.
 */
infix fun <V> Deferred<V>.onCancel(block: (CancellationException) -> Unit) = fail {
    if (it is CancellationException) {
        block(it)
    }
}

fun <V> CompletableDeferred<V>.resolve(value: V) {
    complete(value)
}

fun <V> CompletableDeferred<V>.reject(exception: Exception) {
    completeExceptionally(exception)
}

/**
 * Both factories return a Deferred that is already complete, so callbacks attached later still
 * fire at once.
 */
fun <T> ofSuccess(value: T?): Deferred<T?> = CompletableDeferred(value)
fun <T> ofFail(e: Exception): Deferred<T?> {
    return CompletableDeferred<T?>().apply {
        completeExceptionally(e)
    }
}

fun <T> deferred() = CompletableDeferred<T>()

/**
 * Awaits the deferreds in argument order, so the result list keeps the input order. The first
 * failure met in that order fails the whole result. An empty input gives an empty list.
 */
fun <T> all(vararg promises: Deferred<T>) =
    GlobalScope.async { promises.map { it.await() } }

fun <T> all(promises: Collection<Deferred<T>>) =
    GlobalScope.async { promises.map { it.await() } }

@JvmName("allOf")
fun <T> Collection<Deferred<T>>.all() = all(this)

/**
 * Fails if either side fails. Otherwise it pairs the results as (first, second).
 */
fun <T1, T2> both(
    promise1: Deferred<T1>,
    promise2: Deferred<T2>
) =
    GlobalScope.async { promise1.await() to promise2.await() }

fun <T1, T2> Pair<Deferred<T1>, Deferred<T2>>.both() = both(first, second)

/**
 * The block runs on Dispatchers.Default, and anything it throws fails the returned Deferred.
 */
fun <T> task(block: () -> T) = GlobalScope.async {
    block.invoke()
}

/**
 * Completes with Unit after millis, which is useful as a timer to chain with then.
 */
fun ofDelay(millis: Long) = GlobalScope.async {
    delay(millis)
}
