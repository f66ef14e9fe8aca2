/*
 * Decides whether an account still needs onboarding by checking, in order, its scid, then its
 * name, then whether it has an avatar or any image.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.model.IdSocialAccount

internal object Onboarding {
    fun needsOnboarding(
        account: IdSocialAccount,
        name: String?,
        avatarImage: String?,
        imageUrl: String?,
        underReviewImageUrl: String?
    ): Boolean {
        if (account.scid == null)
            return false

        if (name.isNullOrEmpty())
            return true

        // An avatar alone is enough to skip onboarding, even when both image URLs are empty.
        if (!avatarImage.isNullOrEmpty())
            return false

        if (imageUrl.isNullOrEmpty() && underReviewImageUrl.isNullOrEmpty())
            return true

        return false
    }
}
