package com.sellerex.id.ui

/**
 * Which button of a two-button dialog was pressed.
 */
enum class Decision {
    POSITIVE,
    NEGATIVE
}
