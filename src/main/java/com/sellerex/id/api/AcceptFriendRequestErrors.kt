/*
 * Fans one exception out into a result map, pairing every account given at construction with the
 * same Either.Right error.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class AcceptFriendRequestErrors(private val accounts: List<IdSocialAccount>) : (Exception) -> Map<IdSocialAccount, Either.Right<Exception>> {
    override fun invoke(error: Exception): Map<IdSocialAccount, Either.Right<Exception>> {
        // Repeated accounts collapse into one key, and an empty account list gives an empty map.
        return accounts.map { it to Either.Right(error) }.toMap()
    }
}
