package com.sellerex.id.model

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

data class IdPublicProfile(
        val account: IdSocialAccount,
        val name: String?,
        val image: ProfileImage,
        val qrCodeUrl: String?,
        val universalLink: String?,
        val relationship: IdRelationshipStatus,
        val availableSystems: List<IdSystem>,
        val connectedSystems: List<IdConnectedSystem>,
        val presence: IdPresenceStatusOld?,
        val blockIncomingFriendRequests: Boolean
) {

    /**
     * "availableSystems" and "connectedSystems" are required: getJSONArray throws JSONException
     * without them. Other fields fall back to null, Strangers or false, also when the value has
     * the wrong JSON type.
     */
    constructor(data: JSONObject) : this(
            account = IdSocialAccount.parse(data),
            name = data.opt("name") as? String,
            image = ProfileImage.create(
                    data.opt("avatarImage") as? String,
                    data.opt("imageURL") as? String
            ),
            qrCodeUrl = data.opt("qrCodeURL") as? String,
            universalLink = data.opt("universalLink") as? String,
            relationship = data.optJSONObject("relationship")
                    ?.let { IdRelationshipStatus.parseJson(it) }
                    ?: IdRelationshipStatus.Strangers,
            availableSystems = IdSystem.parse(data.getJSONArray("availableSystems")),
            connectedSystems = IdConnectedSystem.parse(data.getJSONArray("connectedSystems")),
            presence = data.optJSONObject("presence")?.let { IdPresenceStatusOld(it) },
            blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false
    )

    companion object {
        // Non-object entries and entries failing with JSONException or ParseException are dropped,
        // so the list can be shorter than the array and positions need not match.
        fun parse(data: JSONArray) = (0 until data.length())
                .mapNotNull {
                    try {
                        data.optJSONObject(it)?.let { IdPublicProfile(it) }
                    } catch (e: JSONException) {
                        Log.w("IdPublicProfile", "JSON Parse error ${e.localizedMessage}")
                        null
                    } catch (e: ParseException) {
                        Log.w("IdPublicProfile", "JSON Parse error ${e.localizedMessage}")
                        null
                    }
                }
    }

}
