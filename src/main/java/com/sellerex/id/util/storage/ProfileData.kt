/*
 * Pairs a base profile, tagged by whether it came from the server or from persistent storage, with
 * an optional local override that reads prefer. Only the server variant exposes its base through
 * profileFromServer. setLocal keeps the variant and base and replaces just the override, and null
 * clears it.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.model.IdProfile

internal sealed class ProfileData {
    val profile: IdProfile
        get() = when (this) {
            is FromServer -> local ?: fromServer
            is FromPersistentStorage -> local ?: fromPersistentStorage
        }

    val profileFromServer: IdProfile?
        get() = when (this) {
            is FromServer -> fromServer
            is FromPersistentStorage -> null
        }

    fun setLocal(local: IdProfile?): ProfileData = when (this) {
        is FromServer -> copy(local = local)
        is FromPersistentStorage -> copy(local = local)
    }

    internal data class FromPersistentStorage(
        val fromPersistentStorage: IdProfile,
        val local: IdProfile? = null
    ) : ProfileData()

    internal data class FromServer(
        val fromServer: IdProfile,
        val local: IdProfile? = null
    ) : ProfileData()
}
