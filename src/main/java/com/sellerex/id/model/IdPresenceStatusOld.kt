/*
 * Builds a presence record from an older JSON format and converts it into the per-app map used by
 * IdPresenceStatus. The record is always marked ONLINE, and one timestamp, which defaults to the
 * creation time, is shared by status and username.
 */
package com.sellerex.id.model

import com.sellerex.id.SupercellId
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

data class IdPresenceStatusOld(
    val system: String,
    val username: String?,
    val timestamp: Long = Date().time,
) {

    @Throws(JSONException::class)
    internal constructor(jsonObject: JSONObject) : this(
        system = jsonObject.getString("system"),
        username = jsonObject.opt("username").takeIf { it != JSONObject.NULL } as? String,
    )

    /**
     * Built once at construction, with sequence number 0 and no progress, score or data.
     */
    val asIdPresenceStatus: Map<IdApp, IdPresenceStatus> =
        mapOf(IdApp(system, SupercellId.sharedServices.configuration.environment) to
            IdPresenceStatus(
                sequenceNumber = 0L,
                _status = IdPresenceStatus.WithTimestamp(IdPresenceStatus.Status.ONLINE, timestamp),
                _username = username?.let { IdPresenceStatus.WithTimestamp(it, timestamp) },
                _progress = null,
                _score = null,
                _data = null)
        )
}
