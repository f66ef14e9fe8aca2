/*
 * Wraps a response JSON object in an IdProfileImageUpload, leaving all field reading to that
 * model's constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageUpload
import org.json.JSONObject

internal object ProfileImageUploadParser : (JSONObject) -> IdProfileImageUpload {
    override fun invoke(json: JSONObject): IdProfileImageUpload = IdProfileImageUpload(json)
}
