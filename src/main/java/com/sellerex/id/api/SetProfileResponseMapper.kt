/*
 * Builds an IdSetProfileResponse from a pair: the JSON object becomes an IdProfile and the string
 * list passes through unchanged.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdSetProfileResponse
import kotlin.Pair
import org.json.JSONObject

internal object SetProfileResponseMapper: (Pair<JSONObject, List<String>>) -> IdSetProfileResponse {
    override fun invoke(it: Pair<JSONObject, List<String>>) = IdSetProfileResponse(IdProfile(it.first), it.second)
}
