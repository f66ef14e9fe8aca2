/*
 * Exception carrying an API error string, which is also its message.
 */
package com.sellerex.id.api

internal class ApiError(val error: String) : Exception(error)
