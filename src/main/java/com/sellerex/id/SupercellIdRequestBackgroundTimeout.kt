/*
 * On background timeout, turns the run-in-background flag off before notifying the delegate.
 */
package com.sellerex.id

internal object SupercellIdRequestBackgroundTimeout : (Unit) -> Unit {
    override fun invoke(result: Unit) {
        SupercellId._isRunInBackgroundEnabled = false
        SupercellId.delegate?.backgroundTimeout()
    }
}
