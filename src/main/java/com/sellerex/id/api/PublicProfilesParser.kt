/*
 * Flattens a list of JSON arrays into one list of IdPublicProfile values.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONArray

internal object PublicProfilesParser: (List<JSONArray>) -> List<IdPublicProfile> {
    override fun invoke(data: List<JSONArray>): List<IdPublicProfile> {
        val parsed = ArrayList<IdPublicProfile>()

        // Arrays are parsed and appended in input order, so an empty input gives an empty list.
        data.forEach { array ->
            parsed.addAll(IdPublicProfile.parse(array))
        }

        return parsed
    }
}
