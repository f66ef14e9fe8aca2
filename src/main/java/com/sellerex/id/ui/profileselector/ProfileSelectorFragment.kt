package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

// Compares by Supercell ID when this account has one, otherwise by email
private fun IdAccount.isTheSame(account: IdAccount): Boolean {
    val own = if (supercellId.isNotEmpty()) supercellId else email
    // The field choice depends only on this account, so a.isTheSame(b) and b.isTheSame(a) can
    // differ.
    val other = if (supercellId.isNotEmpty()) account.supercellId else account.email
    return own == other
}

/**
 * Null for an empty iterable; on ties the first maximum is kept.
 */
private fun <T : Comparable<T>> Iterable<T>.maxOrNull(): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) {
        return null
    }
    var max = iterator.next()
    while (iterator.hasNext()) {
        val element = iterator.next()
        if (max < element) {
            max = element
        }
    }
    return max
}
