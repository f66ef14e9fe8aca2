package com.sellerex.id.model

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

data class IdPublicProfilePartial(
        val account: IdSocialAccount,
        val name: String?,
        val image: ProfileImage,
        val relationship: IdRelationshipStatus,
        val blockIncomingFriendRequests: Boolean
) {

    /**
     * Placeholder built from an account alone: no name, empty image, Strangers, incoming requests
     * not blocked.
     */
    constructor(account: IdSocialAccount) : this(
            account = account,
            name = null,
            image = ProfileImage.Empty,
            relationship = IdRelationshipStatus.Strangers,
            blockIncomingFriendRequests = false
    )

    /**
     * Every field except the account is optional and falls back to null, Strangers or false when
     * absent or of another JSON type.
     */
    constructor(data: JSONObject) : this(
            account = IdSocialAccount.parse(data),
            name = data.opt("name") as? String,
            image = ProfileImage.create(
                    data.opt("avatarImage") as? String,
                    data.opt("imageURL") as? String
            ),
            relationship = data.optJSONObject("relationship")
                    ?.let { IdRelationshipStatus.parseJson(it) }
                    ?: IdRelationshipStatus.Strangers,
            blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false
    )

    companion object {
        // Non-object entries and entries failing to parse are logged and dropped, so the result
        // can be shorter than the array.
        fun parse(data: JSONArray) = (0 until data.length())
                .mapNotNull {
                    try {
                        data.optJSONObject(it)?.let { IdPublicProfilePartial(it) }
                    } catch (e: JSONException) {
                        Log.w("IdPublicProfilePartial", "JSON Parse error ${e.localizedMessage}")
                        null
                    } catch (e: ParseException) {
                        Log.w("IdPublicProfilePartial", "JSON Parse error ${e.localizedMessage}")
                        null
                    }
                }
    }

}
