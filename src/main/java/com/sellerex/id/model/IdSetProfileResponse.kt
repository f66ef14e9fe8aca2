/*
 * Pairs an IdProfile with a list of warning message strings.
 */
package com.sellerex.id.model

data class IdSetProfileResponse(
        val profile: IdProfile,
        val warnings: List<String>
)
