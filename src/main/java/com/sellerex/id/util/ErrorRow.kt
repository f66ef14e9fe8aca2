/*
 * Wraps a NormalizedError as a list row. Any two ErrorRows count as the same row, and their
 * contents differ only when the errors differ by ==.
 */
package com.sellerex.id.util

import com.sellerex.id.R

internal data class ErrorRow(
    val error: NormalizedError
) : Row {
    override val layoutResId: Int = R.layout.list_item_error

    override fun isTheSame(other: Row): Boolean = other is ErrorRow

    override fun areContentsTheSame(other: Row): Boolean = when (other) {
        !is ErrorRow -> false
        else -> error == other.error
    }
}
