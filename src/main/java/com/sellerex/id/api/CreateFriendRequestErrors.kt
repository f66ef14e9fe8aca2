/*
 * Builds a failure map for friend-request creation, giving each account from the constructor the
 * same exception as Either.Right.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class CreateFriendRequestErrors(private val accounts: List<IdSocialAccount>) : (Exception) -> Map<IdSocialAccount, Either.Right<Exception>> {
    override fun invoke(error: Exception): Map<IdSocialAccount, Either.Right<Exception>> {
        // toMap keeps one entry per account, and no accounts gives an empty map.
        return accounts.map { it to Either.Right(error) }.toMap()
    }
}
