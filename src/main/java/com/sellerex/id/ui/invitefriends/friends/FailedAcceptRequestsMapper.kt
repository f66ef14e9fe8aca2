package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

/**
 * Maps a response of accepted requests into a map of app accounts -> exception, keeping only the failed ones.
 */
internal class FailedAcceptRequestsMapper(private val requestReceived: List<FriendRow>) :
    (Map<IdSocialAccount, Either<IdPublicProfile, Exception>>) -> Map<String, Exception> {
    override operator fun invoke(response: Map<IdSocialAccount, Either<IdPublicProfile, Exception>>): Map<String, Exception> {
        // If two rows share a social account, the later row's app account wins.
        val socialAccountToAppAccount = requestReceived.associate {
            it.profile.account to it.appAccount
        }

        // Only entries carrying an exception are kept. Accounts not found in requestReceived are
        // dropped, and if two accounts map to one app account, the later pair wins.
        return response
            .filterValues { it.right != null }
            .mapValues { it.value.right!! }
            .mapNotNull { (account, exception) -> socialAccountToAppAccount[account]?.let { it to exception } }
            .toMap()
    }
}
