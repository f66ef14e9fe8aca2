package com.sellerex.id.util

/**
 * Marks a SafeLazy whose value has not been computed yet.
 */
internal object UNINITIALIZED_VALUE
