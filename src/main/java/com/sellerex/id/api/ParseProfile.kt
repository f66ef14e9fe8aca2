/*
 * Builds an IdProfile from a JSON response by passing the object to its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import org.json.JSONObject

internal object ParseProfile : (JSONObject) -> IdProfile
{
    override fun invoke(response: JSONObject): IdProfile
    {
        return IdProfile(response)
    }
}
