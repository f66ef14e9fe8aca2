/*
 * Maps a JSON response to an IdProfileImageStatus by handing the entire object to that type's
 * constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageStatus
import org.json.JSONObject

internal object ParseProfileImageStatus : (JSONObject) -> IdProfileImageStatus
{
    override fun invoke(response: JSONObject): IdProfileImageStatus
    {
        return IdProfileImageStatus(response)
    }
}
