/*
 * Upload record for an image, holding its id and two statuses but no url, parsed from JSON.
 */
package com.sellerex.id.model

import org.json.JSONObject

public data class IdProfileImageUpload(
        public val imageId: String,
        public val processingStatus: String,
        public val actionStatus: String
) {

    /**
     * Each getString throws JSONException when its key is missing.
     */
    public constructor(data: JSONObject) : this(
            data.getString("imageId"),
            data.getString("processingStatus"),
            data.getString("actionStatus")
    )
}
