package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

/**
 * Maps a response of created requests into a map of app accounts -> exception, keeping only the failed ones.
 */
internal class FailedCreateRequestsMapper(private val strangers: List<FriendRow>) :
    (Map<IdSocialAccount, Either<Boolean, Exception>>) -> Map<String, Exception> {
    override operator fun invoke(response: Map<IdSocialAccount, Either<Boolean, Exception>>): Map<String, Exception> {
        // If two rows share a social account, the later row's app account wins.
        val socialAccountToAppAccount = strangers.associate {
            it.profile.account to it.appAccount
        }

        // Only entries carrying an exception are kept. Accounts missing from strangers are
        // silently dropped from the result.
        return response
            .filterValues { it.right != null }
            .mapValues { it.value.right!! }
            .mapNotNull { (account, exception) -> socialAccountToAppAccount[account]?.let { it to exception } }
            .toMap()
    }
}
