/*
 * Wraps a shop item as a list row whose sender fields come from its status only while that status
 * is a received donation, and are null otherwise; rows match by item id and count as unchanged
 * while statuses are equal, so a status change redraws the same row.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

import java.util.Date

data class ReceivedDonationRow(val shopItem: IdShopItem) : Row {
    override val layoutResId: Int = R.layout.fragment_messages_list_item_friend_request

    val scid: String? get() = (shopItem.status as? IdShopItemStatus.DonationReceived)?.fromScid
    val name: String? get() = (shopItem.status as? IdShopItemStatus.DonationReceived)?.name
    val image: ProfileImage? get() = (shopItem.status as? IdShopItemStatus.DonationReceived)?.image
    /**
     * Without a donation status this falls back to the current time, so each read returns a new
     * Date.
     */
    val timestamp: Date get() = (shopItem.status as? IdShopItemStatus.DonationReceived)?.timestamp ?: Date()

    val tag: String? get() = scid?.let { HashTagCodeGenerator.toCode(it) }

    override fun isTheSame(other: Row) = other is ReceivedDonationRow && other.shopItem.id == shopItem.id

    override fun areContentsTheSame(other: Row) = other is ReceivedDonationRow && other.shopItem.status == shopItem.status
}
