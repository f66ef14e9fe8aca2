/*
 * Creates an IdPublicProfile from a JSON response by passing the object to its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

internal object ParsePublicProfile : (JSONObject) -> IdPublicProfile
{
    override fun invoke(response: JSONObject): IdPublicProfile
    {
        return IdPublicProfile(response)
    }
}
