/*
 * Holds a received donation's id plus its optional timestamp.
 */
package com.sellerex.id.model

import java.util.Date

data class ReceivedDonationId(val id: String, val timestamp: Date?)
