/*
 * Keeps the signed-in account and a map of stored accounts keyed by scid, and persists both as
 * JSON strings through PersistentStorage under keys namespaced by environment. loadAccounts
 * restores them from storage; loadAccount, accountBound, loginFailed, logout and forgetAccount
 * then change the in-memory state and, on their non-early-return paths, finish with saveAccounts.
 * saveAccounts writes everything back and hands the remembered accounts to the shared account
 * storage. Pending login, pending registration and the tutorial flag are read and written straight
 * through the same key scheme, with no cached copy. An account's scid is taken from the "scid"
 * field of its token body by parseScid.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log

import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdAccountStorage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class PersistentAccountStorage(
    private val context: Context,
    val environment: String
) : SupercellIdAccountStorage {

    /**
     * Keys become "SCID_<environment>_<key>", e.g. environment "prod" with key "accounts" gives
     * "SCID_prod_accounts", so environments never share entries.
     */
    private val storagePrefix = "SCID_" + environment

    /**
     * Replaced by loadAccount, accountBound and loadAccounts, cleared by loginFailed and logout,
     * and cleared by forgetAccount when the scid matches.
     */
    final override var currentAccount: IdAccount? = null
        private set
    /**
     * Each change builds a new map and reassigns it, so a caller holding the old map does not see
     * later edits.
     */
    var storedAccounts = mapOf<String, IdAccount>()
        private set

    // Falls back to 50 when the remote value is missing or not positive
    private val maxAccountCount: Long
        get() {
            // A remote value of 0 or -3 gives 50, while 20 gives 20; the value is fetched again on
            // every check.
            val count = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.MAX_STORED_ACCOUNTS) ?: 0L
            return if (count <= 0) 50L else count
        }

    internal open fun getString(key: String): String? {
        // An empty environment turns every read into null and every write into a no-op, so nothing
        // is persisted.
        if (environment.isEmpty()) return null
        return PersistentStorage.getInstance(context).getString(
            "${storagePrefix}_${key}"
        )
    }

    internal open fun putString(key: String, value: String?) {
        if (environment.isEmpty()) return
        PersistentStorage.getInstance(context).putString(
            "${storagePrefix}_${key}",
            value
        )
    }

    /**
     * Adding replaces any entry with the same scid; removing an absent scid leaves the map
     * unchanged.
     */
    private fun setRemember(remember: Boolean, account: IdAccount) {
        storedAccounts = if (remember) {
            storedAccounts + (account.supercellId to account)
        } else {
            storedAccounts - account.supercellId
        }
    }

    /**
     * Needs a non-empty token, a non-empty email and a token whose scid parses to a non-empty
     * string; otherwise it logs and returns without changing state or saving.
     */
    fun loadAccount(email: String?, scidToken: String, remember: Boolean) {
        Log.d(TAG, "Load account")
        if (scidToken.isEmpty()) {
            Log.d(TAG, "LoadAccount failed: empty scidToken")
            return
        }
        if (email.isNullOrEmpty()) {
            Log.d(TAG, "LoadAccount failed: no email")
            return
        }
        val scid = parseScid(scidToken)
        if (scid.isNullOrEmpty()) {
            Log.d(TAG, "LoadAccount failed: no scid")
            return
        }
        // A known scid keeps its stored fields except those overwritten below; an unknown scid
        // starts a fresh account.
        val storedAccount = storedAccounts[scid]
        if (storedAccount == null) {
            // The cap limits only new entries: with a cap of 50 and 50 stored, a new account
            // becomes current but is neither remembered nor added, while existing accounts still
            // update.
            val shouldRemember = remember && (storedAccounts.size < maxAccountCount)
            val account = IdAccount(
                scid,
                email,
                null,
                scidToken,
                null,
                shouldRemember
            )

            currentAccount = account
            setRemember(shouldRemember, account)
        } else {
            val account = storedAccount.copy(
                supercellId = scid,
                email = email,
                scidToken = scidToken,
                error = null,
                rememberMe = remember
            )

            currentAccount = account
            setRemember(remember, account)
        }
        saveAccounts()
    }

    /**
     * Only validates input, with the same checks as loadAccount plus a non-empty bind token; it
     * changes no state.
     */
    fun canBindAccount(token: String, scidToken: String, email: String?): Boolean {
        if (token.isEmpty()) {
            Log.d(TAG, "BindAccount failed: invalid bind token")
            return false
        }
        if (scidToken.isEmpty()) {
            Log.d(TAG, "BindAccount failed: invalid scid token")
            return false
        }
        if (email.isNullOrEmpty()) {
            Log.d(TAG, "BindAccount failed: no email")
            return false
        }
        val scid = parseScid(scidToken)
        if (scid.isNullOrEmpty()) {
            Log.d(TAG, "BindAccount failed: no scid")
            return false
        }
        return true
    }

    /**
     * Unlike loadAccount, it accepts a null email and an empty scid and rejects only a token whose
     * scid cannot be parsed.
     */
    fun accountBound(scidToken: String, email: String?, remember: Boolean) {
        val scid = parseScid(scidToken)
        if (scid == null) {
            Log.d(TAG, "AccountBound failed: invalid scid token")
            return
        }
        val storedAccount = storedAccounts[scid]
        if (storedAccount == null) {
            val shouldRemember = remember && (storedAccounts.size < maxAccountCount)
            val account = IdAccount(
                scid,
                email,
                null,
                scidToken,
                null,
                shouldRemember
            )

            currentAccount = account
            setRemember(shouldRemember, account)
        } else {
            // A null email keeps the stored one, whereas the new-account branch above stores a
            // null email as given.
            val account = storedAccount.copy(
                supercellId = scid,
                email = email ?: storedAccount.email,
                scidToken = scidToken,
                error = null,
                rememberMe = remember
            )
            currentAccount = account
            setRemember(remember, account)
        }
        saveAccounts()
    }

    /**
     * Does nothing without a current account, and otherwise always clears it. An invalid-token
     * error keeps a stored entry but blanks its token and records the error; a not-bound error
     * drops the entry; other errors leave the map as it is.
     */
    fun loginFailed(error: String) {
        val account = currentAccount ?: return
        currentAccount = null

        if (error == LOGIN_ERROR_INVALID_TOKEN) {
            if (storedAccounts.containsKey(account.supercellId)) {
                storedAccounts = storedAccounts + (
                        account.supercellId to account.copy(
                        error = error,
                        scidToken = ""
                    ))
            }
        } else if (error == LOGIN_ERROR_ACCOUNT_NOT_BOUND) {
            storedAccounts -= account.supercellId
        }

        saveAccounts()
    }

    /**
     * A remembered account stays in the map after logout; one not flagged rememberMe is removed.
     */
    fun logout() {
        currentAccount?.let { account ->
            if (!account.rememberMe) {
                storedAccounts -= account.supercellId
            }
        }
        currentAccount = null
        saveAccounts()
    }

    /**
     * Parse failures are ignored, leaving the previous in-memory value for that key. If two stored
     * entries share a scid, the later one in the array wins.
     */
    fun loadAccounts() {
        (getString(KEY_CURRENT_ACCOUNT))?.let { value ->
            try {
                currentAccount = IdAccount(JSONObject(value))
            } catch (jsonException: JSONException) {
            }
        }

        getString(KEY_ACCOUNTS)?.let { value ->
            try {
                val accounts = JSONArray(value)
                storedAccounts = (0 until accounts.length())
                    .map { IdAccount(accounts.getJSONObject(it)) }
                    .associate { it.supercellId to it }
            } catch (jsonException: JSONException) {
            }
        }
    }

    private fun saveAccounts() {
        // With no current account, the safe call yields the text "null", which JSONObject rejects
        // in loadAccounts, so that load leaves currentAccount unchanged.
        putString(KEY_CURRENT_ACCOUNT, currentAccount?.toJsonObject().toString())
        var accounts = JSONArray()
        // JSONArray.put returns the same array, so the reassignment keeps a single array.
        storedAccounts.values.forEach { accounts = accounts.put(it.toJsonObject()) }
        putString(KEY_ACCOUNTS, accounts.toString())
        // All stored entries are written locally, but only those flagged rememberMe reach the
        // shared storage.
        SupercellId.sharedServices.sharedAccountStorage.saveAccounts(
            storedAccounts.values.filter { it.rememberMe }
        )
    }

    //region SupercellIdAccountStorage

    override val accounts: Array<IdAccount> get() {
        // Sorted by email on every read; accounts with a null email sort first.
        return storedAccounts.values.sortedBy { it.email }.toTypedArray()
    }

    /**
     * Also clears the current account when it has the same scid, and saves even when nothing
     * matched.
     */
    override fun forgetAccount(supercellId: String, email: String?) {
        if (storedAccounts.containsKey(supercellId)) {
            storedAccounts -= supercellId
        }
        if (currentAccount?.supercellId == supercellId) {
            currentAccount = null
        }
        saveAccounts()
    }

    /**
     * Re-read and parsed on every access; a value that fails to parse is logged and reported as no
     * pending registration.
     */
    override val pendingRegistration: IdPendingRegistration? get() {
        return (getString(KEY_PENDING_REGISTRATION))?.let { value ->
            try {
                IdPendingRegistration(JSONObject(value))
            } catch (jsonException: JSONException) {
                Log.d(TAG, "Failed to parse pending registration")
                null
            }
        }
    }

    override fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean) {
        putString(
            KEY_PENDING_REGISTRATION,
            IdPendingRegistration(email, acceptMarketing).toJSONObject().toString()
        )
    }

    override fun clearPendingRegistration() {
        putString(KEY_PENDING_REGISTRATION, null)
    }

    /**
     * Same read-and-parse pattern as pendingRegistration, with no cached copy.
     */
    override val pendingLogin: IdLoginDetails? get() {
        return (getString(KEY_PENDING_LOGIN))?.let { value ->
            try {
                IdLoginDetails(JSONObject(value))
            } catch (jsonException: JSONException) {
                Log.d(TAG, "Failed to parse pending login")
                null
            }
        }
    }

    /**
     * Overwrites any earlier pending login.
     */
    override fun setPendingLoginWithEmail(email: String, remember: Boolean) {
        putString(
            KEY_PENDING_LOGIN,
            IdLoginDetails(email, remember, true).toJSONObject().toString()
        )
    }

    override fun clearPendingLogin() {
        putString(KEY_PENDING_LOGIN, null)
    }

    /**
     * Only the exact text "true" counts; a missing or any other value reads as not complete.
     */
    override fun isTutorialComplete(): Boolean {
        return getString(KEY_TUTORIAL_COMPLETE) == "true"
    }

    override fun setTutorialComplete() {
        putString(KEY_TUTORIAL_COMPLETE, "true")
    }

    fun clearTutorialComplete() {
        putString(KEY_TUTORIAL_COMPLETE, null)
    }

    //endregion

    companion object {
        private const val TAG = "AccountStorage"
        private const val KEY_CURRENT_ACCOUNT = "currentAccount"
        private const val KEY_ACCOUNTS = "accounts"
        private const val KEY_PENDING_LOGIN = "pendingLogin"
        private const val KEY_PENDING_REGISTRATION = "pendingRegistration"
        private const val KEY_TUTORIAL_COMPLETE = "tutorialComplete"

        private const val LOGIN_ERROR_INVALID_TOKEN = "login_error_invalid_token"
        private const val LOGIN_ERROR_ACCOUNT_NOT_BOUND = "login_error_account_not_bound"

        /**
         * Yields null when getBody returns null, when the body lacks "scid", when that field is
         * JSON null, or when it is not a string.
         */
        fun parseScid(scidToken: String): String? {
            return JwtUtil.getBody(scidToken)?.opt("scid")?.let { if (it == JSONObject.NULL) null else it } as? String
        }
    }
}
