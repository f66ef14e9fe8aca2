package com.sellerex.id

import android.app.Activity

/**
 * Allows Supercell ID to send callbacks concerning the current account.
 */
interface SupercellIdDelegate {

    // Configuration

    /**
     * The app configuration.
     *
     * @return The app configuration for the current app.
     */
    fun getConfig(): IdConfiguration

    /**
     * Whether to show personalised offers.
     *
     * @return `true` if personalised offers are enabled. `false` otherwise.
     */
    fun isPersonalisedOffersEnabled(): Boolean

    /**
     * Whether to show ingame friends or not.
     *
     * @return `true` if ingame friends are enabled. `false` otherwise.
     */
    fun isIngameFriendsEnabled(): Boolean

    // Presentation

    /**
     * The presenting activity to be used as the source activity for all new activities.
     *
     * @return The presenting activity.
     */
    fun presentingActivity(): Activity

    /**
     * Whether the self help portal is available or not.
     *
     * @return Whether the self help portal is available or not.
     */
    fun isSelfHelpPortalAvailable(): Boolean

    /**
     * User wants to open the Supercell Self Help portal.
     */
    fun openSelfHelpPortal()

    // Manage accounts

    /**
     * Load the account with the [scidToken] associated to the current app.
     *
     * @param email The email associated to the account in question.
     * @param scidToken
     * @param remember
     */
    fun loadAccount(email: String?, scidToken: String, remember: Boolean)

    /**
     * Bind an account with a [scidToken] as well as assign it an [email] and [remember].
     *
     * @param token
     * @param scidToken
     * @param email
     * @param remember
     */
    fun bindAccount(token: String, scidToken: String, email: String?, remember: Boolean)

    /**
     * Log Out of the current account.
     */
    fun logOut()

    /**
     * Indicates that the Supercell ID window was dismissed.
     */
    fun windowDidDismiss()

    // Session events

    /**
     * Indicates that the backgrounding time threshold relating to sessions has been reached.
     */
    fun backgroundTimeout()

    // User interaction

    /**
     * The user interacted with a link.
     *
     * @param url The URL of the link.
     *
     * @return `true` if the link was consumed. `false` otherwise.
     */
    fun consumeLink(url: String): Boolean

    // Data

    /**
     * Invoked when profile info was obtained.
     *
     * @param name The name of the account.
     * @param avatarImage The avatar image of the account.
     * @param supportTier The support tier of the account.
     */
    fun setProfile(name: String?, avatarImage: String?, supportTier: Int)

    /**
     * Invoked when fetching profile info failed.
     */
    fun profileInfoFailed()

    /**
     * Invoked when shop items become available.
     *
     * @param inventory Available items on offer to be bought.
     * @param donations Available donations that the end-user can participate in.
     * @param claims In progress claims for prior purchases.
     */
    fun setShopItems(inventory: Array<IdShopProduct>, donations: Array<IdShopDonation>, claims: Array<IdShopClaimInProgress>)

    /**
     * The purchases that have been received.
     *
     * @param shopProducts
     */
    fun purchasesReceivedNotification(shopProducts: Array<IdShopProduct>)

    /**
     * Invoked with the list of friends.
     *
     * @param friends
     */
    fun friends(friends: Array<IdFriend>)

    /**
     * Invoked when the list of friends changes.
     *
     * @param friends
     */
    fun friendsChanged(friends: Array<IdFriend>)

    /**
     * Connected games for the current account.
     *
     * @param connectedGames The games that have been connected.
     */
    fun connectedGames(connectedGames: Array<IdConnectedGame>)

    /**
     * Anything that went wrong when trying to fetch connected games.
     */
    fun connectedGamesFailed()

    /**
     * This will trigger an update of the notification badge.
     */
    fun setNotificationBadge(important: Boolean, count: Int)

    /**
     *  Resets all presences and sets them to the supplied [presences].
     */
    fun resetPresences(presences: Array<IdPresence>)

    /**
     *  Update presences with the supplied [presences].
     */
    fun updatePresences(presences: Array<IdPresence>)

    /**
     * Invoked when the given [scids] and [appAccounts] were invited to play.
     */
    fun invitedToPlay(scids: Array<String>, appAccounts: Array<String>)

    /**
     *  Invoked when inviting the given [scids] and [appAccounts] to play failed.
     */
    fun inviteToPlayFailed(scids: Array<String>, appAccounts: Array<String>)

    /**
     *  Invoked when an invite to play was rejected by the given [scid] and [appAccount].
     */
    fun inviteToPlayRejected(scid: String?, appAccount: String?)

    /**
     * Ingame friends for the current account.
     */
    fun getIngameFriends(): Array<IdIngameFriend>

    /**
     * Result of claiming a shop item.
     *
     * @param productId
     * @param claimToken
     * @param error
     */
    fun claimShopItemResult(productId: String, claimToken: String?, error: String?)

    /**
     * Result of completing a shop item claim.
     *
     * @param claimToken
     * @param error
     */
    fun completeClaimShopItemResult(claimToken: String, error: String?)

    /**
     * Avatar image data of the current user.
     *
     * @param data
     * @param length
     * @param width
     * @param height
     * @param avatarString
     */
    fun avatarImageData(data: ByteArray?, length: Int, width: Int, height: Int, avatarString: String?)

}
