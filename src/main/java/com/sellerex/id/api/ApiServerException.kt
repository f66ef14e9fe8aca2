/*
 * Exception pairing a server error message with its response code.
 */
package com.sellerex.id.api

internal class ApiServerException(message: String, val responseCode: Int) : Exception(message)
