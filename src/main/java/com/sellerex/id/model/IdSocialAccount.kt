/*
 * Models a social account as either a plain scid string or an app account, and converts it to and
 * from a parcel, JSON and a protocol message. A parcel carries two nullable strings in fixed
 * order, scid then app account, and the one that does not match the subtype is null. Readers test
 * scid first.
 */
package com.sellerex.id.model

import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONException
import org.json.JSONObject
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount as ProtoIdSocialAccount

sealed class IdSocialAccount : KParcelable {
	data class Scid(val value: String) : IdSocialAccount()

	data class AppAccount(val value: IdAppAccount) : IdSocialAccount()

	/**
	 * Each accessor is non-null only for its own subtype.
	 */
	val scid get() = (this as? Scid)?.value
	val appAccount get() = (this as? AppAccount)?.value

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(scid)
		dest.writeString(appAccount?.appAndAppAccount)
	}

	companion object {
		@Suppress("unused")
		@JvmField
		val CREATOR: Parcelable.Creator<IdSocialAccount> = object : Parcelable.Creator<IdSocialAccount> {
			override fun createFromParcel(source: Parcel): IdSocialAccount {
				val scid = source.readString()
				val appAccount = source.readString()

				return when {
					scid != null -> Scid(scid)
					// This string is the appAndAppAccount form that writeToParcel wrote.
					appAccount != null -> AppAccount(IdAppAccount.parse(appAccount))
					else -> throw BadParcelableException("Could not create IdSocialAccount")
				}
			}

			override fun newArray(size: Int): Array<IdSocialAccount?> = arrayOfNulls(size)
		}

		fun parse(data: JSONObject): IdSocialAccount {
			// opt gives null for a missing key, and the safe casts also treat non-string values as
			// absent. scid wins when both are present.
			val scid = data.opt("scid") as? String
			val appAccount = data.opt("appAccount") as? String
			val app = (data.opt("app") as? String)?.let { IdApp.parse(it) }

			return when {
				scid != null -> Scid(scid)
				appAccount != null && app != null -> AppAccount(IdAppAccount(appAccount, app))
				else -> throw JSONException("Could not parse account")
			}
		}

		fun parse(message: ProtoIdSocialAccount): IdSocialAccount? =
			when (message.idCase) {
				ProtoIdSocialAccount.IdCase.ACCOUNT -> message.account.let {
					it.account.takeIf { it.isNotEmpty() }?.let { Scid(it) }
				}

				ProtoIdSocialAccount.IdCase.APP_ACCOUNT -> message.appAccount.let {
					val account = it.account.takeIf { it.isNotEmpty() }
					val app = it.app.takeIf { it.isNotEmpty() }?.let { IdApp.parse(it) }

					if (account != null && app != null) {
						AppAccount(IdAppAccount(account, app))
					} else {
						null
					}
				}

				else -> null
			}
	}
}
