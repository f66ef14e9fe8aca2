package com.sellerex.id.model

import com.google.protobuf.Timestamp
import java.util.Date

/**
 * Nanos are truncated to whole millis, e.g. 1 s plus 1_999_999 ns gives 1001 ms.
 */
fun Timestamp.date(): Date = Date(seconds * 1000L + nanos / 1_000_000)
private fun <T> safeTry(body: () -> T) : T? = try {
    body()
} catch(e: Exception) {
    null
}
