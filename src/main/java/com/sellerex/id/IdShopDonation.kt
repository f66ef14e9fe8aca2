/*
 * Immutable donation record with sender details; fromAvatarImage is recomputed from
 * fromImage.avatarStringOrUrl on every access rather than stored.
 */
package com.sellerex.id

import com.sellerex.id.model.ProfileImage

data class IdShopDonation(
    val id: String,
    val productId: String,
    val fromScid: String,
    val fromName: String?,
    val fromImage: ProfileImage) {
  val fromAvatarImage: String?
    get() {
      return fromImage.avatarStringOrUrl
    }
}
