/*
 * Represents the user's own profile picture as one of four cases: nothing, an avatar string, an
 * image, or an image under review (both image cases carry a URL and an id). Parceling writes the
 * concrete case's simple class name as a tag, then that case's strings. CREATOR reads the tag,
 * matches it against each case's simple name, then reads the same strings in the same order. The
 * writer and the reader must stay in step.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.util.KParcelable

sealed class MyProfileImage : KParcelable {
    object Empty : MyProfileImage()
    data class Avatar(val avatarImage: String) : MyProfileImage()
    data class Image(val url: String, val id: String) : MyProfileImage()
    data class UnderReviewImage(val url: String, val id: String) : MyProfileImage()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        /**
         * The tag is the runtime simple name, so each case needs a distinct class name, and
         * renaming a case changes what gets written.
         */
        dest.writeString(javaClass.simpleName)

        when (this@MyProfileImage) {
            is Empty -> {
            }
            is Avatar -> {
                dest.writeString(avatarImage)
            }
            is Image -> {
                dest.writeString(url)
                dest.writeString(id)
            }

            is UnderReviewImage -> {
                dest.writeString(url)
                dest.writeString(id)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<MyProfileImage> = object : Parcelable.Creator<MyProfileImage> {
            override fun createFromParcel(parcel: Parcel): MyProfileImage {
                // A null or unknown tag reaches the else branch and throws ParcelFormatException.
                return when (val type = parcel.readString()) {
                    Empty::class.java.simpleName -> Empty
                    // The !! throws if the expected field was written as null or the parcel ran
                    // short.
                    Avatar::class.java.simpleName -> Avatar(parcel.readString()!!)
                    Image::class.java.simpleName -> Image(
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                    UnderReviewImage::class.java.simpleName -> UnderReviewImage(
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                    else -> throw ParcelFormatException("Could not create IdMyImage from type $type")
                }
            }

            override fun newArray(size: Int): Array<MyProfileImage?> = arrayOfNulls(size)
        }
    }
}
