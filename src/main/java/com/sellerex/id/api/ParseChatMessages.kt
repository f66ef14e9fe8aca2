/*
 * Turns a JSON response into IdChatMessages by handing the whole object to that type's
 * constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdChatMessages
import org.json.JSONObject

internal object ParseChatMessages : (JSONObject) -> IdChatMessages
{
    override fun invoke(response: JSONObject): IdChatMessages
    {
        return IdChatMessages(response)
    }
}
