/*
 * Picks a connection kind from a JSON object: a "bindToken" key selects Bind with both tokens, and
 * otherwise Load keeps only the "scidToken" value.
 */
package com.sellerex.id.model

import org.json.JSONObject

sealed class IdSystemConnection(val scid: String) {

    companion object {
        fun parse(jsonObject: JSONObject): IdSystemConnection {
            if (jsonObject.has("bindToken")) {
                return Bind(jsonObject)
            }

            // getString throws when "scidToken" is absent.
            return Load(jsonObject.getString("scidToken"))
        }
    }

    class Load(scid: String) : IdSystemConnection(scid)

    class Bind(scid: String, val bindToken: String) : IdSystemConnection(scid) {
        internal constructor(jsonObject: JSONObject) : this(
            scid = jsonObject.getString("scidToken"),
            bindToken = jsonObject.getString("bindToken")
        )
    }
}
