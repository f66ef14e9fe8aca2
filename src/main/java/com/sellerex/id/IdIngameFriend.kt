/*
 * Holds one in-game friend's profile fields and, on first use, derives the social account that
 * identifies them.
 */
package com.sellerex.id

import com.sellerex.id.model.IdAppAccount
import com.sellerex.id.model.IdSocialAccount

data class IdIngameFriend(
    val appAccount: String,
    val supercellId: String?,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean
) {
    /**
     * Computed once on first read and then cached. A non-null supercellId wins even when it is
     * empty; otherwise appAccount is paired with the configured app.
     */
    val account: IdSocialAccount by lazy {
        if (supercellId != null) IdSocialAccount.Scid(supercellId) else IdSocialAccount.AppAccount(IdAppAccount(appAccount, SupercellId.sharedServices.configuration.app))
    }

    fun copyWithEmptyStringsAsNulls(): IdIngameFriend {
        return copy(
            supercellId = nullIfEmpty(supercellId),
            username = nullIfEmpty(username),
            realname = nullIfEmpty(realname),
            imageUrl = nullIfEmpty(imageUrl)
        )
    }
}
