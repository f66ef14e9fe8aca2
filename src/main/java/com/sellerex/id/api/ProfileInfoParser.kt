/*
 * Builds an IdProfileInfo from a response JSON object through its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileInfo
import org.json.JSONObject

internal object ProfileInfoParser: (JSONObject) -> IdProfileInfo {
    override fun invoke(json: JSONObject): IdProfileInfo = IdProfileInfo(json)
}
