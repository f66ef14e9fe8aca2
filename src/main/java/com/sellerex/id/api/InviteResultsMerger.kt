/*
 * Combines several per-account invite result maps into one map.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal object InviteResultsMerger: (List<Map<IdSocialAccount, Either<Boolean, Exception>>>) ->
    Map<IdSocialAccount, Either<Boolean, Exception>> {
    /**
     * On duplicate accounts the later map wins, and reduce throws on an empty list.
     */
    override fun invoke(data: List<Map<IdSocialAccount, Either<Boolean, Exception>>>) = data.reduce { acc, map ->
        acc + map
    }
}
