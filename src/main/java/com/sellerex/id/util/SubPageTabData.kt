/*
 * Holds a title key and a Fragment subclass for one sub-page tab.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment

data class SubPageTabData(
    val titleKey: String,
    val fragmentClass: Class<out Fragment>
)
