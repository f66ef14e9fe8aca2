/*
 * Builder-style helpers that put a Parcelable, String or Int into a fragment's arguments, creating
 * the Bundle when none exists, and return the same fragment so calls can be chained.
 */
package com.sellerex.id.util

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

fun <T : Fragment> T.addArgument(key: String, value: Parcelable): T {
    val bundle = arguments ?: Bundle()
    bundle.putParcelable(key, value)
    arguments = bundle
    return this
}
fun <T : Fragment> T.addArgument(key: String, value: String): T {
    val bundle = arguments ?: Bundle()
    bundle.putString(key, value)
    arguments = bundle
    return this
}

fun <T : Fragment> T.addArgument(key: String, value: Int): T {
    val bundle = arguments ?: Bundle()
    bundle.putInt(key, value)
    arguments = bundle
    return this
}
