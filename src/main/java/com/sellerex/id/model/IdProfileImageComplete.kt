/*
 * Image record built from JSON where all four string fields, url included, are required; a missing
 * key makes getString throw JSONException.
 */
package com.sellerex.id.model

import org.json.JSONObject

public data class IdProfileImageComplete(
        public val imageId: String,
        public val processingStatus: String,
        public val actionStatus: String,
        public val url: String
) {

    /**
     * Constructor from a JSON object
     */
    public constructor(data: JSONObject) : this(
            data.getString("imageId"),
            data.getString("processingStatus"),
            data.getString("actionStatus"),
            data.getString("url")
    )
}
