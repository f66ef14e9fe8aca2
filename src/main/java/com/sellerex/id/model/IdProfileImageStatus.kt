/*
 * Status record for an image, parsed from JSON, where url is optional.
 */
package com.sellerex.id.model

import org.json.JSONObject

public data class IdProfileImageStatus(
        public val imageId: String,
        public val processingStatus: String,
        public val actionStatus: String,
        public val url: String?
) {

    /**
     * A missing url key or a JSON null (JSONObject.NULL) both become null through as? String; the
     * other three keys throw JSONException if absent.
     */
    public constructor(data: JSONObject) : this(
            data.getString("imageId"),
            data.getString("processingStatus"),
            data.getString("actionStatus"),
            data.opt("url") as? String
    )
}
