package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Simplified wrapper around Parcelable to allow
 * children to only implement [writeToParcel].
 */
interface KParcelable : Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int)
}
