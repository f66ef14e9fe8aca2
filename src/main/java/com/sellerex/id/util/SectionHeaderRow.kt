/*
 * A header row that uses the list_item_section_header layout, and both its identity and content
 * checks compare only titleKey.
 */
package com.sellerex.id.util

import com.sellerex.id.R

data class SectionHeaderRow(val titleKey: String) : Row {
    override val layoutResId = R.layout.list_item_section_header

    override fun isTheSame(other: Row) = other is SectionHeaderRow && other.titleKey == titleKey

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is SectionHeaderRow) {
            return false
        }

        return titleKey == other.titleKey
    }
}
