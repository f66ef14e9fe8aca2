/*
 * Models the donation and claim state of a shop item as a closed set of five cases. The companion
 * builds a case either from a JSON object or from a protocol message. Each parser maps an external
 * status tag onto one subtype and reads only the fields that case needs. An unrecognised tag
 * throws in both paths.
 */
package com.sellerex.id.model

import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatus as IdShopItemStatusMessage

import java.util.Date
import java.util.Locale

import org.json.JSONObject

sealed class IdShopItemStatus {
    object Available : IdShopItemStatus() {
        override fun toString(): String = "Available"
    }
    data class DonationSent(val toScid: String) : IdShopItemStatus()
    data class DonationReceived(val fromScid: String, val name: String?, val image: ProfileImage, val timestamp: Date) : IdShopItemStatus()
    data class ClaimInProgress(val claimToken: String) : IdShopItemStatus()
    object DonationAccepted : IdShopItemStatus() {
        override fun toString(): String = "DonationAccepted"
    }

    /**
     * Mirrors the JSON "status" values, where RECEIVE_COMPLETE is the tag that yields
     * DonationAccepted.
     */
    private enum class Status {
        AVAILABLE,
        RECEIVE_COMPLETE,
        DONATE_PENDING,
        RECEIVE_PENDING,
        CLAIM_IN_PROGRESS;
    }

    companion object {
        fun parseJson(jsonObject: JSONObject): IdShopItemStatus {

            // Uppercasing with a fixed English locale turns, for example, "donate_pending" into
            // DONATE_PENDING whatever the device locale is. A missing "status" key or an unmatched
            // value throws instead of returning a default.
            return when (Status.valueOf(jsonObject.getString("status").uppercase(Locale.ENGLISH))) {
                Status.AVAILABLE -> Available
                Status.DONATE_PENDING -> DonationSent(jsonObject.getString("receiverAccountId"))
                Status.RECEIVE_PENDING -> {
                    val fromScid = jsonObject.getString("donatorAccountId")
                    // opt yields JSONObject.NULL for an explicit JSON null, which is dropped here,
                    // and the safe cast turns any non-string value into null as well.
                    val fromName = jsonObject.opt("donatorProfileName").takeUnless { it == JSONObject.NULL } as? String
                    val fromAvatarImage = jsonObject.opt("donatorProfileAvatarImage").takeUnless { it == JSONObject.NULL } as? String
                    val fromImageUrl = jsonObject.opt("donatorProfileImageURL").takeUnless { it == JSONObject.NULL } as? String
                    // Both image fields may be null at this point and are passed through to
                    // ProfileImage.create unchanged.
                    val fromImage = ProfileImage.create(fromAvatarImage, fromImageUrl)
                    // The number is read as milliseconds since the epoch.
                    val timestamp = Date(jsonObject.getLong("timestamp"))
                    DonationReceived(fromScid, fromName, fromImage, timestamp)
                }
                Status.CLAIM_IN_PROGRESS -> ClaimInProgress(jsonObject.getString("claimToken"))
                Status.RECEIVE_COMPLETE -> DonationAccepted
            }
        }

        fun parse(message: IdShopItemStatusMessage): IdShopItemStatus {
            return when (message.statusCase) {
                IdShopItemStatusMessage.StatusCase.AVAILABLE -> Available
                IdShopItemStatusMessage.StatusCase.DONATION_SENT -> {
                    val sent = message.donationSent
                    DonationSent(sent.toScid)
                }
                IdShopItemStatusMessage.StatusCase.DONATION_RECEIVED -> {
                    val received = message.donationReceived
                    DonationReceived(
                        received.fromScid,
                        received.name.takeUnless { it.isEmpty() },
                        ProfileImage.create(received.image),
                        received.timestamp.date(),
                    )
                }
                IdShopItemStatusMessage.StatusCase.CLAIM_IN_PROGRESS -> {
                    val claim = message.claimInProgress
                    ClaimInProgress(claim.claimToken)
                }
                IdShopItemStatusMessage.StatusCase.DONATION_ACCEPTED -> DonationAccepted
                else -> throw IllegalArgumentException()
            }
        }
    }
}
