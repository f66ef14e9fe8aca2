package com.sellerex.id.ui.publicprofile

/**
 * Usable wherever a callback taking Any is required but nothing should happen.
 */
object PublicProfileLocalChangeMapper: Function1<Any, Unit> {
    // Accepts any value and does nothing with it
    override fun invoke(it: Any) {
    }
}
