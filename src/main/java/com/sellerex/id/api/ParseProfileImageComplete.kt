/*
 * Maps a JSON response to an IdProfileImageComplete by passing the whole object to its
 * constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageComplete
import org.json.JSONObject

internal object ParseProfileImageComplete : (JSONObject) -> IdProfileImageComplete
{
    override fun invoke(response: JSONObject): IdProfileImageComplete
    {
        return IdProfileImageComplete(response)
    }
}
