/*
 * Lets a SafeLazy back a delegated property through by, and safeLazy builds one that locks on
 * itself.
 */
package com.sellerex.id.util

import kotlin.reflect.KProperty

operator fun <T> SafeLazy<out T>.getValue(thisRef: Any?, property: KProperty<*>): T = value

fun <T> safeLazy(initializer: () -> T) = SafeLazy(initializer)
