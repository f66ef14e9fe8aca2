package com.sellerex.id.model

data class IdAppAccount(
    val account: String,
    val app: IdApp
) {
    companion object {
        // Splits only at the first ":"; the account part may itself contain colons.
        fun parse(appAndAppAccount: String): IdAppAccount = appAndAppAccount.split(":", limit = 2).let {
            // Input without ":" throws; the part before the colon is parsed as the IdApp.
            IdAppAccount(it[1], IdApp.parse(it[0]))
        }
    }

    val appAndAppAccount: String
        get() = "${app.app}:${account}"
}
