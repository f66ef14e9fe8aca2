/*
 * Orders not-bound profile rows by name alone, handing the comparison of the two names to
 * emptyStringsLast.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.util.emptyStringsLast

private object NotBoundProfileRowNameComparator : Comparator<ProfileSelectorFragment.NotBoundProfileRow> {
    override fun compare(row1: ProfileSelectorFragment.NotBoundProfileRow, row2: ProfileSelectorFragment.NotBoundProfileRow) = emptyStringsLast(row1.name, row2.name)
}
