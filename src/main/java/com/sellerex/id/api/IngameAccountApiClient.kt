/*
 * Wraps the account endpoints (email login, PIN validation and confirmation, token login, account
 * creation) as asynchronous calls on top of BaseApiClient's post. Each public method builds a
 * String-to-String parameter map, posts it to a named endpoint and chains the result with then,
 * through handleResponse or handleResponseData, into a Boolean, IdLoginValidateResponse or
 * IdSystemConnection. Methods that take a nullable email return an already failed Deferred instead
 * of posting. Language, game, environment and application values are read from
 * SupercellId.sharedServices on every call.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdLoginValidateResponse
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal open class IngameAccountApiClient(url: String, gameAccountToken: String?) : BaseApiClient(url, gameAccountToken) {

    /**
     * Hands the new url and token to the base class's updateInternal; posts made afterwards use
     * whatever state that call sets.
     */
    fun update(url: String, gameAccountToken: String?) {
        this.updateInternal(url, gameAccountToken)
    }

    fun login(email: String?, remember: Boolean, forcedLogin: Boolean): Deferred<Boolean> {
        // A null email yields a Deferred already completed with ApiError("generic"), so callers
        // see the failure when they await, just as with a server error, and no request is sent.
        if (email == null) {
            return CompletableDeferred<Boolean>().also {
                it.completeExceptionally(ApiError("generic"))
            }
        }

        // All values must be strings, so remember is sent as the text "true" or "false".
        val params = mapOf(
            "lang" to SupercellId.sharedServices.localAssets.language,
            "email" to email,
            "remember" to if (remember) "true" else "false",
            "game" to SupercellId.sharedServices.configuration.game,
            "env" to SupercellId.sharedServices.configuration.environment
        )

        return login(params, forcedLogin)
    }

    /**
     * Same parameters as login, but email must be non-null and young_player is always "true".
     */
    fun loginYoungPlayer(email: String, remember: Boolean, forcedLogin: Boolean): Deferred<Boolean> {
        val params = mapOf(
            "lang" to SupercellId.sharedServices.localAssets.language,
            "email" to email,
            "remember" to if (remember) "true" else "false",
            "game" to SupercellId.sharedServices.configuration.game,
            "env" to SupercellId.sharedServices.configuration.environment,
            "young_player" to "true"
        )

        return login(params, forcedLogin)
    }

    private fun login(params: Map<String, String>, forcedLogin: Boolean): Deferred<Boolean> {
        // The third post argument is an empty string for a forced login and null otherwise; the
        // handled response is discarded, so a successful chain resolves to true.
        return post("login", params, if (forcedLogin) "" else null)
            .then(::handleResponse)
            .then { true }
    }

    fun loginValidate(email: String?, pin: String, forcedLogin: Boolean): Deferred<IdLoginValidateResponse> {
        if (email == null) {
            return CompletableDeferred<IdLoginValidateResponse>().also {
                it.completeExceptionally(ApiError("generic"))
            }
        }
        // The response data from handleResponseData is passed straight to the
        // IdLoginValidateResponse constructor.
        return post("login.validate", mapOf(
            "email" to email,
            "pin" to pin
        ), if (forcedLogin) "" else null)
            .then(::handleResponseData)
            .then(::IdLoginValidateResponse)
    }

    fun loginConfirm(email: String?, pin: String, forcedLogin: Boolean): Deferred<IdSystemConnection> {
        if (email == null) {
            return CompletableDeferred<IdSystemConnection>().also {
                it.completeExceptionally(ApiError("generic"))
            }
        }
        return post("login.confirm", mapOf(
            "email" to email,
            "pin" to pin
        ), if (forcedLogin) "" else null)
            .then(::handleResponseData)
            .then(IdSystemConnection.Companion::parse)
    }

    /**
     * Token calls send no forced-login argument and identify the caller through
     * configuration.app.app instead of lang, game and env.
     */
    fun tokenLoginValidate(scidToken: String): Deferred<IdLoginValidateResponse> {
        return post("tokenLogin.validate", mapOf(
            "scid_token" to scidToken,
            "application" to SupercellId.sharedServices.configuration.app.app
        ))
            .then(::handleResponseData)
            .then(::IdLoginValidateResponse)
    }

    fun tokenLoginConfirm(scidToken: String): Deferred<IdSystemConnection> {
        return post("tokenLogin.confirm", mapOf(
            "scid_token" to scidToken,
            "application" to SupercellId.sharedServices.configuration.app.app
        ))
            .then(::handleResponseData)
            .then(IdSystemConnection.Companion::parse)
    }

    /**
     * Marketing consent is always "false" for young players, and the recaptcha field is the
     * literal text "null" rather than being left out.
     */
    fun createYoungPlayer(email: String): Deferred<Boolean> {
        return create(mapOf(
            "lang" to SupercellId.sharedServices.localAssets.language,
            "accept_marketing" to "false",
            "g-recaptcha-response" to "null",
            "email" to email,
            "young_player" to "true"
        ))
    }

    fun create(email: String?, acceptMarketing: Boolean): Deferred<Boolean> {
        if (email == null) {
            return CompletableDeferred<Boolean>().also {
                it.completeExceptionally(ApiError("generic"))
            }
        }
        return create(mapOf(
            "lang" to SupercellId.sharedServices.localAssets.language,
            "accept_marketing" to if (acceptMarketing) "true" else "false",
            "g-recaptcha-response" to "null",
            "email" to email
        ))
    }

    /**
     * Its return type is inferred as the Deferred<Boolean> produced by the final then, which
     * matches the public create overloads.
     */
    private fun create(params: Map<String, String>) =
        post("create", params)
            .then(::handleResponse)
            .then { true }

    fun createConfirm(email: String?, pin: String): Deferred<IdSystemConnection.Bind> {
        if (email == null) {
            return CompletableDeferred<IdSystemConnection.Bind>().also {
                it.completeExceptionally(ApiError("generic"))
            }
        }
        // The response data is wrapped directly in IdSystemConnection.Bind instead of going
        // through IdSystemConnection.parse as loginConfirm does.
        return post("create.confirm", mapOf(
            "email" to email,
            "pin" to pin
        ))
            .then(::handleResponseData)
            .then { IdSystemConnection.Bind(it) }
    }
}
