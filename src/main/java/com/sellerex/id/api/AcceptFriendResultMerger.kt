/*
 * Folds several per-account friend-acceptance result maps into one map, merging them left to
 * right.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal object AcceptFriendResultMerger : (List<Map<IdSocialAccount, Either<IdPublicProfile, Exception>>>) -> Map<IdSocialAccount, Either<IdPublicProfile, Exception>> {
    override fun invoke(data: List<Map<IdSocialAccount, Either<IdPublicProfile, Exception>>>): Map<IdSocialAccount, Either<IdPublicProfile, Exception>> {
        // Needs at least one map, because reduce throws on an empty list; for a shared account the
        // later map wins, so [{a: Left p}, {a: Right e}] gives {a: Right e}.
        return data.reduce { acc, other ->
            acc + other
        }
    }
}
