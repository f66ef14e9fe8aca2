/*
 * Spreads one failure across all accounts, giving each the same exception as its Either.Right
 * result.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class InviteErrorMapper(
    private val accounts: List<IdSocialAccount>
): (Exception) -> Map<IdSocialAccount, Either.Right<Exception>> {
    /**
     * LinkedHashMap keeps the accounts in list order, and a duplicate account ends up as a single
     * entry.
     */
    override fun invoke(error: Exception) = LinkedHashMap<IdSocialAccount, Either.Right<Exception>>().apply {
        accounts.forEach { account ->
            this[account] = Either.Right(error)
        }
    }
}
