/*
 * Stores pending email-change and account-protection requests as JSON strings in
 * PersistentStorage, scoped to one app and one scid. Each of the three kinds has a setter that
 * serializes the details, a clear that writes null, and a getter that parses the stored text on
 * every call. Without a scid, nothing is read or written.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log

import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.IdDeactivateAccountProtectionDetails
import com.sellerex.id.IdEnableAccountProtectionDetails
import com.sellerex.id.model.IdApp

import org.json.JSONException
import org.json.JSONObject

class PersistentItemStorage(
    private val context: Context,
    val app: IdApp,
    val supercellId: String?
) {
    /**
     * Keys become "SCID_ITEM_<app.app>_<scid>_<key>", so different apps or scids never read each
     * other's entries; the prefix is built even for a null scid but is then never used.
     */
    private val storagePrefix = "SCID_ITEM_${app.app}_$supercellId"

    internal fun getString(key: String): String? {
        // A null scid makes every getter return null and every setter and clear do nothing.
        this.supercellId ?: return null
        return PersistentStorage.getInstance(context).getString(
            "${storagePrefix}_${key}"
        )
    }

    internal fun putString(key: String, value: String?) {
        this.supercellId ?: return
        PersistentStorage.getInstance(context).putString(
            "${storagePrefix}_${key}",
            value
        )
    }

    fun setPendingEmailChange(changeEmailDetails: IdChangeEmailDetails) {
        // Overwrites any earlier pending email change for this app and scid.
        putString(KEY_PENDING_EMAIL_CHANGE, changeEmailDetails.toJSONObject().toString())
    }

    fun clearPendingEmailChange() {
        putString(KEY_PENDING_EMAIL_CHANGE, null)
    }

    /**
     * A value that fails to parse is logged and treated as absent, and the unparsable text stays
     * in storage.
     */
    fun getPendingEmailChange(): IdChangeEmailDetails? {
        return getString(KEY_PENDING_EMAIL_CHANGE)?.let { value ->
            try {
                IdChangeEmailDetails(JSONObject(value))
            } catch (jsonException: JSONException) {
                Log.d(TAG, "Failed to parse pending email change")
                null
            }
        }
    }

    fun setPendingAccountProtectionModification(details: IdEnableAccountProtectionDetails) {
        putString(KEY_PENDING_ACCOUNT_PROTECTION_MODIFICATION, details.toJSONObject().toString())
    }

    fun clearPendingAccountProtectionModification() {
        putString(KEY_PENDING_ACCOUNT_PROTECTION_MODIFICATION, null)
    }

    /**
     * Same pattern as getPendingEmailChange, keyed separately so a modification and a deactivation
     * can be pending at once.
     */
    fun getPendingAccountProtectionModification(): IdEnableAccountProtectionDetails? {
        return getString(KEY_PENDING_ACCOUNT_PROTECTION_MODIFICATION)?.let { value ->
            try {
                IdEnableAccountProtectionDetails(JSONObject(value))
            } catch (jsonException: JSONException) {
                Log.d(TAG, "Failed to parse pending account protection modification")
                null
            }
        }
    }

    fun setPendingAccountProtectionDeactivate(details: IdDeactivateAccountProtectionDetails) {
        putString(KEY_PENDING_ACCOUNT_PROTECTION_DEACTIVATE, details.toJSONObject().toString())
    }

    fun clearPendingAccountProtectionDeactivate() {
        putString(KEY_PENDING_ACCOUNT_PROTECTION_DEACTIVATE, null)
    }

    fun getPendingAccountProtectionDeactivate(): IdDeactivateAccountProtectionDetails? {
        return getString(KEY_PENDING_ACCOUNT_PROTECTION_DEACTIVATE)?.let { value ->
            try {
                IdDeactivateAccountProtectionDetails(JSONObject(value))
            } catch (jsonException: JSONException) {
                Log.d(TAG, "Failed to parse pending account protection deactivate")
                null
            }
        }
    }

    companion object {
        private const val TAG = "ItemStorage"
        private const val KEY_PENDING_EMAIL_CHANGE = "pendingEmailChange"
        private const val KEY_PENDING_ACCOUNT_PROTECTION_MODIFICATION = "pendingAccountProtectionModification"
        private const val KEY_PENDING_ACCOUNT_PROTECTION_DEACTIVATE = "pendingAccountProtectionDeactivate"
    }
}
