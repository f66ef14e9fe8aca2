/*
 * Holds an integer range as a from value and a to value.
 */
package com.sellerex.id.drawable

internal data class Bounds(val from: Int, val to: Int)
