/*
 * Names which of three account protection outcomes was chosen.
 */
package com.sellerex.id.ui.enableaccountprotection

internal enum class AccountProtectionDecision {
    CANCEL,
    RESET,
    DEACTIVATE
}
