/*
 * Represents someone's profile picture as nothing, an avatar string or an image URL. It can be
 * built from two nullable strings, from a protocol IdImage message, or from MyProfileImage. Every
 * factory ends in the same precedence: a URL beats an avatar string, and if neither is present the
 * result is Empty. Parceling uses the same tag-then-fields scheme as MyProfileImage. createRandom
 * deterministically derives an avatar string from any input text, using remotely configured names
 * and gradients.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.websocket.proxy.protocol.common.IdImage
import kotlin.math.abs

sealed class ProfileImage : KParcelable {
    object Empty : ProfileImage()
    data class Avatar(val avatarImage: String) : ProfileImage()
    data class Image(val url: String) : ProfileImage()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(javaClass.simpleName)

        when (this@ProfileImage) {
            is Empty -> {
            }
            is Avatar -> {
                dest.writeString(avatarImage)
            }
            is Image -> {
                dest.writeString(url)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        /**
         * For example, create("a", "u") gives Image("u"), and create(null, null) gives Empty.
         */
        fun create(avatarString: String?, url: String?): ProfileImage {
            return when {
                url != null -> Image(url)
                avatarString != null -> Avatar(avatarString)
                else -> Empty
            }
        }

        fun create(message: IdImage): ProfileImage {
            // Empty strings count as absent here, so an empty URL falls through to the avatar, and
            // then to Empty.
            val avatarString = message.avatarImage.takeIf { it.isNotEmpty() }
            val url = message.imageUrl.takeIf { it.isNotEmpty() }

            return create(avatarString, url)
        }

        fun createRandom(string: String): Avatar {

            // A 31-multiplier rolling hash over char codes that wraps on Int overflow; for "ab" it
            // gives 97, then 97*31+98 = 3105.
            var hash = 0
            string.forEach {
                hash *= 31
                hash += it.code
            }
            hash = abs(hash)
            // Without a configured list, every input maps to the single fallback name.
            val names = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES) ?: listOf("archer")
            // The same input always picks the same entry while the list is unchanged; for example,
            // hash 3105 with four names gives index 1.
            val name = names[hash % names.size]
            val listOfGradients = SupercellId.getRemoteConfigurationListOfListOfStrings(RemoteConfigurationKey.GRADIENTS)
                    ?: listOf(listOf("#E9E9E9", "#E9E9E9"))
            // The gradient index uses the same hash as the name, and only the first two strings of
            // the chosen entry are used.
            val list = listOfGradients[hash % listOfGradients.size]
            val startColor = list[0]
            val endColor = list[1]
            // The avatar string is comma-joined as 0, name, start color, end color.
            return Avatar("0,$name,$startColor,$endColor")
        }

        /**
         * An under-review picture becomes a plain Image, and the id of both image cases is
         * dropped.
         */
        fun create(myImage: MyProfileImage): ProfileImage {
            return when (myImage) {
                is MyProfileImage.Empty -> Empty
                is MyProfileImage.Avatar -> Avatar(myImage.avatarImage)
                is MyProfileImage.Image -> Image(myImage.url)
                is MyProfileImage.UnderReviewImage -> Image(myImage.url)
            }
        }

        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<ProfileImage> = object : Parcelable.Creator<ProfileImage> {
            override fun createFromParcel(parcel: Parcel): ProfileImage {
                return when (val type = parcel.readString()) {
                    Empty::class.java.simpleName -> Empty
                    Avatar::class.java.simpleName -> Avatar(parcel.readString()!!)
                    Image::class.java.simpleName -> Image(
                        parcel.readString()!!
                    )
                    else -> throw ParcelFormatException("Could not create IdImage from type $type")
                }
            }

            override fun newArray(size: Int): Array<ProfileImage?> = arrayOfNulls(size)
        }
    }

    /**
     * Gives the avatar string or URL, and an empty string for Empty.
     */
    val avatarStringOrUrl: String
        get() {
            return when (this) {
                is Empty -> ""
                is Avatar -> avatarImage
                is Image -> url
            }
        }
}
