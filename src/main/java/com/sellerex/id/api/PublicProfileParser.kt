/*
 * Builds a single IdPublicProfile from one JSON object through the model's constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

internal object PublicProfileParser: (JSONObject) -> IdPublicProfile {
    override fun invoke(json: JSONObject): IdPublicProfile = IdPublicProfile(json)
}
