/*
 * Holds one account's identity, token and flags, and converts it to and from a Parcel and a JSON
 * object. The JSON constructor fills in defaults for missing fields, and toJsonObject writes them
 * back under the same keys. The parse companion turns a JSON array into a list, dropping entries
 * that cannot be read. canShowProfile is derived once, at construction, from the token.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import androidx.core.os.ParcelCompat
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Information about the Player's account.
 */
@Keep
data class IdAccount(
    /**
     * SCID Player's identification.
     */
    val supercellId: String,
    /**
     * E-mail address of the Player.
     */
    val email: String?,
    /**
     * App based Player's identification.
     * Identifier of the Player from the perspective of a particular game.
     */
    val appAccount: String?,
    /**
     * Authentication token identifying the Player.
     */
    val scidToken: String,
    /**
     * Error reason.
     */
    val error: String? = null,
    /**
     * Remember-me flag of the account.
     */
    val rememberMe: Boolean = false
) : KParcelable {

    /**
     * Set in init to true only when scidToken has a non-whitespace character, so JSON without
     * "scidToken", which defaults to "", gives false.
     */
    internal val canShowProfile: Boolean

    /**
     * The write order must match the read order in the Parcel constructor below; swapping two
     * writes would swap those values on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(supercellId)
            writeString(email)
            writeString(appAccount)
            writeString(scidToken)
            writeString(error)
            ParcelCompat.writeBoolean(dest, rememberMe)
        }
    }

    internal constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString()!!,
        parcel.readString(),
        ParcelCompat.readBoolean(parcel)
    )

    init {
        canShowProfile = scidToken.isNotBlank()
    }

    /**
     * getString throws JSONException when "scid" is missing. appAccount falls back to "playerId"
     * only when "appAccount" is absent or not a string, so {"scid":"a","playerId":"p"} gives
     * appAccount "p", scidToken "" and rememberMe false. A string "true" for rememberMe also gives
     * false.
     */
    internal constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("scid"),
        jsonObject.opt("email") as? String,
        with(jsonObject) {
            opt("appAccount") as? String
                ?: opt("playerId") as? String
        },
        jsonObject.opt("scidToken") as? String ?: "",
        jsonObject.opt("error") as? String,
        jsonObject.opt("rememberMe") as? Boolean ?: false,
    )

    /**
     * Null optional fields are left out, and appAccount is always written under "appAccount",
     * never "playerId".
     */
    @WorkerThread
    internal fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("scid", supercellId)
            email?.let { put("email", it) }
            appAccount?.let { put("appAccount", it) }
            put("scidToken", scidToken)
            error?.let { put("error", it) }
            put("rememberMe", rememberMe)
        }
    }

    internal fun copyWithEmptyStringsAsNulls(): IdAccount {
        return copy(email = email.nullIfEmpty(), appAccount = appAccount.nullIfEmpty(), error = error.nullIfEmpty())
    }

    internal companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<IdAccount> {
            override fun createFromParcel(source: Parcel): IdAccount {
                return IdAccount(source)
            }

            override fun newArray(size: Int): Array<IdAccount?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Non-object entries (optJSONObject returns null) and entries whose constructor throws
         * JSONException are skipped, so the list can be shorter than the array.
         */
        fun parse(data: JSONArray): List<IdAccount> {
            val result = ArrayList<IdAccount>()

            for (i in 0 until data.length()) {
                var account: IdAccount? = null

                try {
                    val accountJson: JSONObject? = data.optJSONObject(i)
                    if (accountJson != null) {
                        account = IdAccount(accountJson)
                    }
                } catch (e: JSONException) {
                    Log.w("IdAccount", "JSON Parse error ${e.localizedMessage}")
                }

                if (account != null) {
                    result.add(account)
                }
            }

            return result
        }
    }
}
