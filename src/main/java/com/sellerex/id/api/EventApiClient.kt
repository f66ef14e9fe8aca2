/*
 * Event API client that appends the v1 version segment to its base URL at construction and on
 * update, and posts notification acknowledgements.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.util.then

import kotlinx.coroutines.Deferred

import org.json.JSONObject

internal open class EventApiClient(url: String, scidToken: String?) : BaseApiClient("$url/$API_VERSION", scidToken) {

    /**
     * For example, url base becomes base/v1, as in the constructor.
     */
    fun update(url: String, scidToken: String?) = updateInternal("$url/$API_VERSION", scidToken)

    /**
     * Posts event and token to notification.ack with the shared game account token, then passes
     * the reply through handleResponseData.
     */
    fun setAcknowledged(event: String, token: String): Deferred<JSONObject>
            = post("notification.ack",
            mapOf(
                    "event" to event,
                    "token" to token
            ),
            SupercellId.sharedServices.configuration.gameAccountToken
    ).then(::handleResponseData)

    companion object {
        const val API_VERSION = "v1"
    }

}
