package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

/**
 * Hands the whole object to IdPublicProfile; no fields are read here.
 */
internal object PublicProfileParser: (JSONObject) -> IdPublicProfile {
    override fun invoke(p1: JSONObject): IdPublicProfile = IdPublicProfile(p1)
}
