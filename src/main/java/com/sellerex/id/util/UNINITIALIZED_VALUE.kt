package com.sellerex.id.util

/**
 * Private to this file, so only code in this file can refer to or compare against it.
 */
private object UNINITIALIZED_VALUE
