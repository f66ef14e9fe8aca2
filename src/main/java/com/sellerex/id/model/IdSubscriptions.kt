/*
 * Turns a JSON response into a subscription summary: the outer parse reads the email permission
 * flag and walks the consent array, passing each element to the nested Scope parser.
 */
package com.sellerex.id.model

import org.json.JSONObject

internal data class IdSubscriptions(
    val hasEmailMarketingPermission: Boolean,
    val marketingScopeConsents: List<Scope>
) {

    data class Scope(
        val id: String,
        val localizedName: String,
        val hasConsent: Boolean
    ) {

        companion object {
            /**
             * Every key is required; a missing key or a wrong type makes getString or getBoolean
             * throw JSONException, and that reaches the caller.
             */
            fun parse(json: JSONObject): Scope {
                val id = json.getString("scope_id")
                val localizedName = json.getString("scope_localized_name")
                val hasConsent = json.getBoolean("scope_consent")
                return Scope(id, localizedName, hasConsent)
            }
        }
    }

    companion object {
        fun parse(json: JSONObject): IdSubscriptions {
            val marketingScopeConsentsJson = json.getJSONArray("marketing_scope_consents")
            val hasEmailMarketingPermission = json.getBoolean("email_marketing_permission")
            // Iterating from 0 until length keeps the array order, and an empty array gives an
            // empty list; a non-object element makes getJSONObject throw.
            val marketingScopeConsents = (0 until marketingScopeConsentsJson.length())
                .map { index -> marketingScopeConsentsJson.getJSONObject(index) }
                .map { Scope.parse(it) }
            return IdSubscriptions(hasEmailMarketingPermission, marketingScopeConsents)
        }
    }
}
