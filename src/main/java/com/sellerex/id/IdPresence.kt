/*
 * Describes an account's presence and its current-game status.
 */
package com.sellerex.id

import com.sellerex.id.model.IdSocialAccount

data class IdPresence(
    val account: IdSocialAccount,
    val systemName: String?,
    val localizedStatus: String?,
    val currentGameOnline: Boolean,
    val currentGameUsername: String?,
    val currentGameScore: Int?,
    val currentGameData: Array<CustomDataEntry>?
) {
    /**
     * Derived from account on each read, so it can never disagree with it.
     */
    val supercellId: String?
        get() = account.scid

    val appAccount: String?
        get() = account.appAccount?.account

    data class CustomDataEntry(val key: String, val value: String) {}
}
