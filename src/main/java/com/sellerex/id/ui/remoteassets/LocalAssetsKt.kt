/*
 * Returns the MD5 digest of the bytes as a 32-character lowercase hex string.
 */
@file:JvmName("LocalAssetsKt")

package com.sellerex.id.ui.remoteassets

import java.security.MessageDigest

internal fun ByteArray.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    return md.digest(this).fold("", { str, it -> str + "%02x".format(it) })
}
