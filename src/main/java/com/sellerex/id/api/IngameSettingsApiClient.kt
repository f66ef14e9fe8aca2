/*
 * Wraps an in-game settings API: each call posts a named method, feeds the reply through
 * handleResponseData, then parses the data into IdInfo, IdSubscriptions or a subscription scope.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.util.then

internal open class IngameSettingsApiClient(url: String, scidToken: String?) : BaseApiClient(url = url, bearer = scidToken) {
    /**
     * Repoints this same instance at a new URL and token, which may be null.
     */
    fun update(url: String, scidToken: String?) {
        updateInternal(url, scidToken)
    }

    fun getInfo() = post("info.get").then(::handleResponseData).then(::IdInfo)
    fun getSettings() = post("settings.get").then(::handleResponseData).then(IdSubscriptions.Companion::parse)
    /**
     * The flag travels as the string "true" or "false" under accept_marketing.
     */
    fun setSettings(emailMarketingPermission: Boolean) =
            post("settings.set", mapOf("accept_marketing" to if (emailMarketingPermission) "true" else "false"))
                .then(::handleResponseData).then(IdSubscriptions.Companion::parse)

    /**
     * Parses only the changed Scope, not the whole subscription set.
     */
    fun setScopeSettings(scopeId: String, scopeConsent: Boolean) =
            post("settings.setConsent", mapOf("marketing_scope" to scopeId,
                    "marketing_scope_consent" to if (scopeConsent) "true" else "false"))
                    .then(::handleResponseData).then(IdSubscriptions.Scope.Companion::parse)
}
