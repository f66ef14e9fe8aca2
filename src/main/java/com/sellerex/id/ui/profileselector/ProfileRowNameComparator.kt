/*
 * Orders bound profile rows by name alone, handing the two names to emptyStringsLast for the
 * comparison.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.util.emptyStringsLast

private object ProfileRowNameComparator : Comparator<ProfileSelectorFragment.ProfileRow> {
    override fun compare(row1: ProfileSelectorFragment.ProfileRow, row2: ProfileSelectorFragment.ProfileRow) = emptyStringsLast(row1.name, row2.name)
}
