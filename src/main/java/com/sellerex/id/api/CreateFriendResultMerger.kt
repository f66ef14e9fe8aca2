/*
 * Folds a list of per-account Boolean-or-exception maps from friend-request creation into one map.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal object CreateFriendResultMerger : (List<Map<IdSocialAccount, Either<Boolean, Exception>>>) -> Map<IdSocialAccount, Either<Boolean, Exception>> {
    override fun invoke(data: List<Map<IdSocialAccount, Either<Boolean, Exception>>>): Map<IdSocialAccount, Either<Boolean, Exception>> {
        // Throws on an empty list, since reduce has no seed; a key found in several maps keeps the
        // value from the last of them.
        return data.reduce { acc, other ->
            acc + other
        }
    }
}
