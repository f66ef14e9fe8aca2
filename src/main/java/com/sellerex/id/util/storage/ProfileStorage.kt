package com.sellerex.id.util.storage

import com.sellerex.id.api.SharedProfile
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.ProfileImage

/**
 * Gives null when the account has no scid, so such profiles yield no SharedProfile.
 */
private fun IdProfile.toSharedProfile() = account.scid?.let { scid ->
    SharedProfile(
        scid,
        name,
        email,
        ProfileImage.create(avatarImage = avatarImage, imageUrl = imageURL),
        connectedSystems
    )
}
