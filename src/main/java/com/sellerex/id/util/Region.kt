/*
 * Holds a region's name, code and numeric countryCode, and computes a one-letter index from the
 * name. It is written to and read from a Parcel in the fixed order name, code, countryCode.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.SupercellId
import java.text.Normalizer

public data class Region(val name: String, val code: String, val countryCode: Int): KParcelable {
    /**
     * The name's first character, reduced to its base letter by NFD decomposition except for the
     * fi, sv, da and no languages. For example, "Åland" indexes under "A" elsewhere but under "Å"
     * in those languages. An empty name makes substring throw.
     */
    val index: String
        get() {
            var index = name.substring(0, 1)
            if (shouldDecompose()) {
                index = Normalizer.normalize(index, Normalizer.Form.NFD)
                index = index.substring(0, 1)
            }
            return index
        }

    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(code)
        dest.writeInt(countryCode)
    }

    companion object {
        /**
         * The two letter geographic region code of the United States.
         */
        const val usCode: String = "us"

        @JvmField
        val CREATOR: Parcelable.Creator<Region> = object : Parcelable.Creator<Region> {
            override fun createFromParcel(source: Parcel): Region = Region(source)

            override fun newArray(size: Int): Array<Region?> = arrayOfNulls(size)
        }
    }

    private fun shouldDecompose(): Boolean {
        return !listOf("fi", "sv", "da", "no").contains(SupercellId.sharedServices.configuration.language)
    }
}
