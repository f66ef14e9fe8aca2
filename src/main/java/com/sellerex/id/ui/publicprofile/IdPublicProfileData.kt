/*
 * Holds a public profile in one of three forms behind a shared set of read-only properties.
 * FromEntry and FromServer carry their own values. LocalChange wraps another instance, replaces
 * only its relationship and reads the other shared properties from the wrapped one. Since
 * LocalChange can wrap another LocalChange, previousNonLocal walks back to the first form that is
 * not one.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator

internal sealed class IdPublicProfileData {
    abstract val account: IdSocialAccount
    abstract val name: String?
    abstract val image: ProfileImage
    abstract val relationship: IdRelationshipStatus
    abstract val universalLink: String?
    abstract val qrCodeUrl: String?
    abstract val blockIncomingFriendRequests: Boolean

    data class FromEntry(
        override val account: IdSocialAccount,
        override val name: String?,
        override val image: ProfileImage,
        override val relationship: IdRelationshipStatus,
        override val blockIncomingFriendRequests: Boolean
    ) : IdPublicProfileData() {
        /**
         * Entry-based data has no link or QR code, so both always read as null.
         */
        override val universalLink: String? get() = null
        override val qrCodeUrl: String? get() = null
    }

    data class FromServer(
        override val account: IdSocialAccount,
        override val name: String?,
        override val image: ProfileImage,
        override val relationship: IdRelationshipStatus,
        val availableSystems: List<IdSystem>,
        val connectedSystems: List<IdConnectedSystem>,
        override val universalLink: String?,
        override val qrCodeUrl: String?,
        override val blockIncomingFriendRequests: Boolean
    ) : IdPublicProfileData() {
        /**
         * Copies each field of an IdPublicProfile one to one.
         */
        constructor(profile: IdPublicProfile) : this(
            account = profile.account,
            name = profile.name,
            image = profile.image,
            relationship = profile.relationship,
            availableSystems = profile.availableSystems,
            connectedSystems = profile.connectedSystems,
            universalLink = profile.universalLink,
            qrCodeUrl = profile.qrCodeUrl,
            blockIncomingFriendRequests = profile.blockIncomingFriendRequests
        )
    }

    data class LocalChange(
            val previous: IdPublicProfileData,
            override val relationship: IdRelationshipStatus
    ) : IdPublicProfileData() {
        /**
         * These getters read previous on every access instead of storing copies, so they follow
         * the wrapped instance.
         */
        override val account: IdSocialAccount get() = previous.account
        override val name: String? get() = previous.name
        override val image: ProfileImage get() = previous.image
        override val universalLink: String? get() = previous.universalLink
        override val qrCodeUrl: String? get() = previous.qrCodeUrl
        override val blockIncomingFriendRequests: Boolean get() = previous.blockIncomingFriendRequests
    }

    /**
     * Prefers the code made from scid. When scid is null, the app account's account string is
     * used, and the tag is null if both are absent.
     */
    val tag: String? get() = account.scid?.let { HashTagCodeGenerator.toCode(it) }
            ?: account.appAccount?.account

    /**
     * Recurses through nested wrappers. For example, LocalChange(LocalChange(FromServer)) yields
     * that FromServer, and any instance that is not a LocalChange returns itself.
     */
    val previousNonLocal: IdPublicProfileData
        get() = when (this) {
            is LocalChange -> previous.previousNonLocal
            else -> this
        }
}
