/*
 * A list row showing one message; any two message rows count as the same item, and their contents
 * differ only by messageKey.
 */
package com.sellerex.id.util

import com.sellerex.id.R

data class MessageRow(
    val messageKey: String
) : Row {
    override val layoutResId = R.layout.list_item_message

    override fun isTheSame(other: Row) = other is MessageRow

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is MessageRow) {
            return false
        }

        return messageKey == other.messageKey
    }
}
