/*
 * Client for account-management API calls: it posts to versioned endpoints through BaseApiClient,
 * unwraps the response data and pulls out state strings, tokens or profiles. The three inner
 * objects group multi-step flows (email change, enabling and disabling account protection), and
 * each one calls the private helpers in the same order. First start pin authentication to get a
 * state, then complete it with that state and the pin to get a scope-checked token, then confirm
 * with the token or tokens. getSharedProfiles splits account tokens into batches, posts the
 * batches together and merges the successful profiles into one map keyed by scid.
 */
package com.sellerex.id.api

import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.all
import com.sellerex.id.util.mapOfValueNotNull
import com.sellerex.id.util.then
import com.sellerex.id.util.thenFail
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

open class AccountApiClient(url: String, scidToken: String?) : BaseApiClient("$url/$API_VERSION", scidToken) {

    companion object {

        const val TAG = "AccountApiClient"

        const val API_VERSION = "v2"

        const val SCOPE_ACCOUNT_IDENTIFIER_CHANGE = "account/identifier.change"
        const val SCOPE_ACCOUNT_IDENTIFIER_LINK = "account/identifier.link"

        const val SCOPE_ACCOUNT_PROTECTION_MODIFY = "account/accountProtection.modify"
        const val SCOPE_ACCOUNT_PROTECTION_DISABLE = "account/accountProtection.disable"
        const val SCOPE_ACCOUNT_RECOVERY_IDENTIFIER_LINK = "account/recoveryIdentifier.link"

    }

    /**
     * Repeats the constructor's version suffix, so any later URL keeps the same "/v2" form as the
     * first one.
     */
    fun update(url: String, scidToken: String?) {
        updateInternal("$url/$API_VERSION", scidToken)
    }

    val emailChange = EmailChange()
    inner class EmailChange {

        // Replaces only an ApiError whose code is "expired" with the flow-specific
        // "change_email_expired". Every other error passes through unchanged. It is attached to
        // the complete and confirm steps but not to the start steps.
        private fun handleChangeEmailError(error: Exception): Exception {
            if (error is ApiError) {
                if (error.error == "expired") {
                    return ApiError("change_email_expired")
                }
            }
            return error
        }
        // Start pin authentication
        fun startPinAuthenticationForCurrentEmail(email: String): Deferred<String> {
            return startPinAuthentication(email, SCOPE_ACCOUNT_IDENTIFIER_CHANGE)
        }
        // The future address uses the link scope, and the token it finally yields becomes the
        // second argument of confirm.
        fun startPinAuthenticationForFutureEmail(email: String): Deferred<String> {
            return startPinAuthentication(email, SCOPE_ACCOUNT_IDENTIFIER_LINK)
        }

        // Complete pin authentication
        fun completePinAuthenticationForCurrentEmail(currentEmailState: String, pin: String): Deferred<String> {
            return completePinAuthentication(currentEmailState, pin, SCOPE_ACCOUNT_IDENTIFIER_CHANGE).thenFail(::handleChangeEmailError)
        }
        fun completePinAuthenticationForFutureEmail(futureEmailState: String, pin: String): Deferred<String> {
            return completePinAuthentication(futureEmailState, pin, SCOPE_ACCOUNT_IDENTIFIER_LINK).thenFail(::handleChangeEmailError)
        }

        // Needs both tokens, one from each complete step, so both pin flows must finish before
        // this call.
        fun confirm(currentEmailIdentifierChangeAuthenticationToken: String, futureEmailIdentifierLinkAuthenticationToken: String): Deferred<Unit> {
            return changeIdentifier(currentEmailIdentifierChangeAuthenticationToken, futureEmailIdentifierLinkAuthenticationToken).thenFail(::handleChangeEmailError)
        }
    }

    val enableAccountProtection = EnableAccountProtection()
    inner class EnableAccountProtection {

        // Start pin authentication
        fun startPinAuthenticationForEmail(email: String): Deferred<String> {
            return startPinAuthentication(email, SCOPE_ACCOUNT_PROTECTION_MODIFY)
        }

        // Only this start passes identifierType "PHONE"; the email starts leave it null.
        fun startPinAuthenticationForPhone(phone: String): Deferred<String> {
            return startPinAuthentication(phone, SCOPE_ACCOUNT_RECOVERY_IDENTIFIER_LINK, "PHONE")
        }

        // Complete pin authentication
        fun completePinAuthenticationForEmail(emailState: String, pin: String): Deferred<String> {
            return completePinAuthentication(emailState, pin, SCOPE_ACCOUNT_PROTECTION_MODIFY).thenFail(this::handleError)
        }

        fun completePinAuthenticationForPhone(phoneState: String, pin: String): Deferred<String> {
            return completePinAuthentication(phoneState, pin, SCOPE_ACCOUNT_RECOVERY_IDENTIFIER_LINK).thenFail(this::handleError)
        }

        // The explicit outer qualifier matters: an unqualified call here would resolve to this
        // same inner method and recurse forever. The Pair holds the recovery codes and the token
        // for them.
        fun generateRecoveryCodes(): Deferred<Pair<List<String>, String>> {
            return this@AccountApiClient.generateRecoveryCodes()
        }

        // The three arguments are passed straight through as the account, recovery-identifier and
        // recovery-codes tokens of accountProtection.enable.
        fun confirm(authenticationToken: String, recoveryPhoneToken: String, recoveryCodesToken: String): Deferred<Unit> {
            // Unlike the complete steps, no error mapping is applied here, so an expired token
            // surfaces with the server's own code.
            return enableAccountProtection(authenticationToken, recoveryPhoneToken, recoveryCodesToken)
        }

        // Same mapping rule as the email-change flow, but it yields
        // "enable_account_protection_expired".
        private fun handleError(error: Exception): Exception {
            if (error is ApiError) {
                if (error.error == "expired") {
                    return ApiError("enable_account_protection_expired")
                }
            }
            return error
        }
    }

    val deactivateAccountProtection = DeactivateAccountProtection()
    inner class DeactivateAccountProtection {

        // Start pin authentication
        fun startPinAuthenticationForEmail(email: String): Deferred<String> {
            return startPinAuthentication(email, SCOPE_ACCOUNT_PROTECTION_DISABLE)
        }

        // Complete pin authentication
        fun completePinAuthenticationForEmail(emailState: String, pin: String): Deferred<String> {
            return completePinAuthentication(emailState, pin, SCOPE_ACCOUNT_PROTECTION_DISABLE).thenFail(this::handleError)
        }

        // Sends only the account token from the disable-scope pin flow, again without error
        // mapping.
        fun confirm(authenticationToken: String): Deferred<Unit> {
            return deactivateAccountProtection(authenticationToken)
        }

        private fun handleError(error: Exception): Exception {
            if (error is ApiError) {
                if (error.error == "expired") {
                    return ApiError("disable_account_protection_expired")
                }
            }
            return error
        }
    }

    /**
     * The email parameter carries whatever identifier is being verified, including a phone number
     * in the phone flow.
     */
    private fun startPinAuthentication(email: String, scope: String, identifierType: String? = null): Deferred<String> {
        val parameters = mapOfValueNotNull(
                "scope" to scope,
                "identifier" to email,
                "identifierType" to identifierType,
                "application" to SupercellId.sharedServices.configuration.app.app
        )
        // The returned state must be a string in the response data; if it is absent or has another
        // type, the call fails with ApiError("generic"). The caller later passes this state to
        // completePinAuthentication.
        return post("pinAuthentication.start", parameters)
                .then(this::handleResponseData)
                .then { data ->
                    return@then data.opt("state") as? String ?: throw ApiError("generic")
                }
    }

    private fun completePinAuthentication(state: String, pin: String, scope: String): Deferred<String> {
        return post("pinAuthentication.complete", mapOf("state" to state, "pin" to pin))
                .then(this::handleResponseData)
                .then { data ->
                    val authentication = data.optJSONObject("authentication")
                    // Rejects a token issued for a different scope, so one flow cannot accept
                    // another flow's token. If authentication is missing, the safe call gives
                    // null, which never equals scope, so that case fails the same way. For
                    // example, a token with scope "account/identifier.link" returned to the change
                    // step throws ApiError("generic").
                    if (authentication?.opt("scope") as? String != scope) {
                        Log.w(TAG, "Invalid scope for authentication token")
                        throw ApiError("generic")
                    }
                    return@then authentication.opt("token") as? String ?: throw ApiError("generic")
                }
    }

    private fun changeIdentifier(identifierChangeAuthenticationToken: String, identifierLinkAuthenticationToken: String): Deferred<Unit> {
        // The response body is not used; the final empty then only turns success into Unit.
        return post("identifier.change", mapOf(
                "identifierChangeAuthenticationToken" to identifierChangeAuthenticationToken,
                "identifierLinkAuthenticationToken" to identifierLinkAuthenticationToken
        ))
                .then(this::handleResponse)
                .then { }
    }

    /**
     * Entries in "codes" that are not strings are skipped, so ["a", 5, "b"] gives ["a", "b"]. A
     * missing array, a list left empty after filtering, or a missing "token" each raise
     * ApiError("generic").
     */
    private fun generateRecoveryCodes(): Deferred<Pair<List<String>, String>> {
        return post("recoveryCodes.generate")
                .then(this::handleResponseData)
                .then { data ->
                    return@then data.optJSONArray("codes")
                            ?.let { codes ->
                                (0 until codes.length())
                                        .mapNotNull { codes.opt(it) as? String }
                                        .takeIf { it.isNotEmpty() }
                            }
                            ?.let { it to (data.opt("token") as? String ?: throw ApiError("generic")) }
                            ?: throw ApiError("generic")

                }
    }

    private fun enableAccountProtection(accountAuthenticationToken: String, recoveryIdentifierAuthenticationToken: String, recoveryCodesToken: String): Deferred<Unit> {

        return post("accountProtection.enable", mapOf(
                "accountAuthenticationToken" to accountAuthenticationToken,
                "recoveryIdentifierAuthenticationToken" to recoveryIdentifierAuthenticationToken,
                "recoveryCodesToken" to recoveryCodesToken
        ))
                .then(this::handleResponse)
                .then { }
    }

    private fun deactivateAccountProtection(accountAuthenticationToken: String): Deferred<Unit> {

        return post("accountProtection.disable", mapOf(
                "accountAuthenticationToken" to accountAuthenticationToken
        ))
                .then(this::handleResponse)
                .then { }
    }

    fun getSharedProfiles(allAccountTokens: List<String>): Deferred<Map<String, SharedProfile>> {

        val configuration = SupercellId.sharedServices.configuration
        val app = configuration.app
        val batchLimit = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.ACCOUNT_BATCH_GET_LIMIT)?.toInt()
        // A configured limit of zero or less becomes 1, because chunked throws
        // IllegalArgumentException for a non-positive size. Without a remote value the size is 10.
        val batchCountMax = Math.max(1, batchLimit ?: 10)
        // Used only as the list's initial capacity. With 25 tokens and size 10 it is 2, while
        // chunked makes three requests (10, 10, 5); the list simply grows.
        val batchRequestCount = allAccountTokens.size / batchCountMax

        var requests = ArrayList<Deferred<List<Either<SharedProfile, ApiError>>>>(batchRequestCount)
        for (batch in allAccountTokens.chunked(batchCountMax)) {
            // The token batch is sent as the text of a JSON array, not as a nested array.
            val request = post("accounts.batchGetByAccountTokens", mapOf("accountTokens" to JSONArray(batch).toString(), "application" to app.app))
                    .then(this::handleResponseData)
                    .then { data ->
                        val keys = data.names() ?: JSONArray()
                        val results = ArrayList<Either<SharedProfile, ApiError>>()
                        for(i in 0 until keys.length()) {
                            val key = keys.getString(i)
                            // Each key maps to an object with its own "ok" flag, so some accounts
                            // in a batch can succeed while others fail.
                            val result = data.getJSONObject(key).handleSharedAccountData()
                            results.add(when (result) {
                                is Either.Left -> {
                                    val profileData = result.value
                                    // "scid" is required: getString throws JSONException when it
                                    // is missing, which fails the whole batch instead of giving a
                                    // Right entry.
                                    val scid = profileData.getString("scid")
                                    val name = profileData.opt("name") as? String
                                    val phone = profileData
                                            .optJSONObject("identifier")
                                            ?.opt("value") as? String
                                    val avatarImage = profileData.opt("avatarImage") as? String
                                    val avatarImageUrl = profileData.opt("imageURL") as? String
                                    val profileImage = ProfileImage.create(avatarImage, avatarImageUrl)
                                    // A missing "applications" array gives an empty list rather
                                    // than null.
                                    val applications = profileData.optJSONArray("applications")?.let { IdConnectedSystem.parse(it) } ?: emptyList()
                                    Either.Left(SharedProfile(scid, name, phone, profileImage, applications))
                                }
                                is Either.Right -> Either.Right(result.value)
                            })
                        }
                        return@then results
                    }
            requests.add(request)
        }

        // Only Left entries survive, so failed accounts are dropped without a trace and the map
        // may hold fewer entries than tokens sent. Keys are scids, not the input tokens, and if
        // two profiles share a scid, associateBy keeps the later one.
        return requests.all()
                    .then { result -> result.flatten().mapNotNull { it.left }.associateBy { it.scid } }
    }

    /**
     * getBoolean throws if "ok" is missing. When "ok" is true, "data" must be an object. When it
     * is false, a missing "error" defaults to "generic".
     */
    private fun JSONObject.handleSharedAccountData(): Either<JSONObject,ApiError>  {
        var result: Either<JSONObject,ApiError>
        if (getBoolean("ok")) {
            val data = getJSONObject("data")
            result = Either.Left(data)
        } else {
            val error = optString("error", "generic")
            val exception = ApiError(error)
            result = Either.Right(exception)
        }
        return result
    }
}
