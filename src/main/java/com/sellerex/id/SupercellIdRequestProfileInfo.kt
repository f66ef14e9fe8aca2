/*
 * Applies fetched profile info: it updates the profile, the invite badge, the shop and the
 * auto-claim timer, then passes the filtered friends to the delegate.
 */
package com.sellerex.id

import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdShopItems

internal class SupercellIdRequestProfileInfo(
    private val token: String
) : (IdProfileInfo) -> Unit {
    override fun invoke(result: IdProfileInfo) {
        // Compared with the social API's current bearer rather than the account token, so
        // responses that arrive after a token change are dropped.
        if (token == SupercellId.sharedServices.socialApi.bearer) {
            SupercellId.sharedServices.profile.updateFromServer(result)
            SupercellId.sharedServices.notificationBadge.setReceivedInvitesTo(result.receivedInvitesCount)
            // Without shop items, the shop and the auto-claim timer keep their previous state.
            if (result.shopItems != null) {
                val shopItems = IdShopItems(result.shopItems)
                SupercellId.sharedServices.shop.setShopItems(shopItems)
                SupercellId.sharedServices.notificationQueue.startAutoClaimTimer(shopItems.inventory)
            }
            // Keeps friends that have a supercellId or belong to the configured app; a friend from
            // another app with no supercellId is dropped.
            SupercellId.delegate?.friends(result.friends.filter { it.supercellId != null || it.app == SupercellId.sharedServices.configuration.app }.toTypedArray())
        }
    }
}
