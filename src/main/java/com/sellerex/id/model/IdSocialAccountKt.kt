/*
 * Reads and writes a nullable social account in the same two-string layout that IdSocialAccount's
 * parcel methods use.
 */
package com.sellerex.id.model

import android.os.Parcel

fun Parcel.readAccount(): IdSocialAccount? {
	val scid = readString()
	val appAccount = readString()?.let { IdAppAccount.parse(it) }

	return when {
		scid != null -> IdSocialAccount.Scid(scid)
		appAccount != null -> IdSocialAccount.AppAccount(appAccount)
		else -> null
	}
}

/**
 * A null account writes two nulls, which readAccount turns back into null.
 */
fun Parcel.writeAccount(account: IdSocialAccount?) {
	writeString(account?.scid)
	writeString(account?.appAccount?.appAndAppAccount)
}
