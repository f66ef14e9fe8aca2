/*
 * Reads a required isBound flag and an optional system object; getBoolean throws when isBound is
 * missing.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class IdLoginValidateResponse(
    val isBound: Boolean,
    val system: IdConnectedSystem?
) {

    constructor(jsonObject: JSONObject) : this(
            jsonObject.getBoolean("isBound"),
            jsonObject.optJSONObject("system")?.let { IdConnectedSystem(it) }
    )
}
