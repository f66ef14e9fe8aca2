/*
 * Builds friend entries either from server JSON or from a public profile. parse walks a JSONArray
 * and turns each object element into an IdFriendInfo through the JSON constructor. Elements whose
 * parsing throws JSONException or ParseException are logged and dropped, so one bad entry does not
 * fail the whole list.
 */
package com.sellerex.id.model

import android.util.Log
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdFriendInfo(
        val account: IdSocialAccount,
        val name: String?,
        val image: ProfileImage,
        val presence: IdPresenceStatusOld?,
        val relationship: IdRelationshipStatus,
        val mutualFriends: Int,
        val blockIncomingFriendRequests: Boolean,
        val connectedSystems: List<String>)
{
    companion object {
        fun parse(data: JSONArray): List<IdFriendInfo> {
            // Iterates indices 0 until length, so an empty array yields an empty list.
            val list = 0.until(data.length())
                    .iterator()
                    .asSequence()
                    .mapNotNull {
                        return@mapNotNull try {
                            // optJSONObject gives null for elements that are not objects, and
                            // mapNotNull silently skips them.
                            data.optJSONObject(it)?.let { obj ->
                                IdFriendInfo(obj)
                            }
                        } catch (e: JSONException) {
                            Log.w("IdFriendInfo", "JSON Parse error ${e.localizedMessage}")
                            null
                        } catch (e: ParseException) {
                            Log.w("IdFriendInfo", "JSON Parse error ${e.localizedMessage}")
                            null
                        }
                    }
            // The sequence is lazy, so the parsing and logging actually run here.
            return list.toList()
        }
    }

    /**
     * Absent or wrongly typed fields fall back to defaults through opt and as?: relationship
     * becomes Strangers, mutualFriends 0, the block flag false, and connectedSystems empty.
     */
    constructor(jsonObject: JSONObject) : this(
            IdSocialAccount.parse(jsonObject),
            jsonObject.opt("name") as? String,
            ProfileImage.create(jsonObject.opt("avatarImage") as? String, jsonObject.opt("imageURL") as? String),
            jsonObject.optJSONObject("presence")?.let { IdPresenceStatusOld(it) },
            jsonObject.optJSONObject("relationship")?.let { IdRelationshipStatus.parseJson(it) } ?: IdRelationshipStatus.Strangers,
            jsonObject.optInt("mutualFriends", 0),
            (jsonObject.opt("blockIncomingFriendRequests") as? Boolean) ?: false,
            jsonObject.optJSONArray("connectedSystems")?.let { data ->
                (0.until(data.length())).mapNotNull { data.opt(it) as? String }
            } ?: emptyList()
    )

    /**
     * The public profile supplies no mutual friend count, so 0 is used, and each connected system
     * is reduced to its game value.
     */
    constructor(data: IdPublicProfile) : this(
            data.account,
            data.name,
            data.image,
            data.presence,
            data.relationship,
            0,
            data.blockIncomingFriendRequests,
            data.connectedSystems.map { it.game }
    )
}
