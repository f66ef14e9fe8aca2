/*
 * Contract for an action that maps an optional current state to the next state.
 */
package com.sellerex.id.util.storage

interface Actionable<T> {
    operator fun invoke(currentState: T?): T?
}
