package com.sellerex.id.model

data class IdApp(
    val game: String,
    val environment: String
) {
    companion object {
        // Splits only at the first "-"; the environment may itself contain dashes.
        fun parse(app: String): IdApp = app.split("-", limit = 2).let {
            // Input without "-" throws, since it[1] does not exist.
            IdApp(it[0], it[1])
        }
    }

    /**
     * Example: parse("a-b-c") gives "a" and "b-c", rebuilt as "a-b-c".
     */
    val app: String
        get() = "${game}-${environment}"
}
