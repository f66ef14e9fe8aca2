/*
 * Immutable value holding an app account, optional names and image URL, a friend flag and a
 * partial public profile.
 */
package com.sellerex.id.model

data class IdIngameFriendInfo(
        val appAccount: String,
        val username: String?,
        val realname: String?,
        val imageUrl: String?,
        val isFacebookFriend: Boolean,
        val profile: IdPublicProfilePartial
)
