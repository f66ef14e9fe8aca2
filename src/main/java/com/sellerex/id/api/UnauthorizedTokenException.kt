package com.sellerex.id.api

/**
 * Thrown on HTTP 401 when a bearer was sent, so the account holding that bearer can be forgotten.
 */
internal class UnauthorizedTokenException(val bearer: String?) : Exception("Unauthorized token")
