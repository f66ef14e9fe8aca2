/*
 * Models an avatar as an image name plus a two-color background and converts it to and from a
 * string of the form "0,name,#RRGGBB,#RRGGBB". extract parses that string, create builds an
 * instance only when both parts are non-null, and random picks from ProfileUtil's lists;
 * avatarString, which toString also returns, writes the string back.
 */
package com.sellerex.id.util

import android.graphics.Color

data class AvatarElements(
    val name: String,
    val background: AvatarBackground
) {
    companion object {
        const val DEFAULT_COLOR = -0x161617

        val DEFAULT_BACKGROUND = AvatarBackground(DEFAULT_COLOR, DEFAULT_COLOR)
        private const val DEFAULT_IMAGE_NAME = "archer"

        private val DEFAULT = AvatarElements(DEFAULT_IMAGE_NAME, DEFAULT_BACKGROUND)

        const val ATLAS_ASSET_NAME = "portraits.png"
        const val UNKNOWN_USER_ASSET_NAME = "unknown_user.png"

        fun extract(avatarString: String): AvatarElements {
            val elems = avatarString.split(",")

            // Anything but exactly four fields with "0" first falls back to DEFAULT;
            // "0,archer,#FF0000,#00FF00" parses, while "1,archer,#FF0000,#00FF00" or a three-field
            // string does not.
            return if (elems.size == 4 && elems[0] == "0") {
                // Color.parseColor throws on an unparseable color, so a bad color in a four-field
                // string raises an exception instead of yielding DEFAULT.
                val startColor = Color.parseColor(elems[2])
                val endColor = Color.parseColor(elems[3])

                AvatarElements(elems[1], AvatarBackground(startColor, endColor))
            } else {
                DEFAULT
            }
        }

        fun create(name: String?, background: AvatarBackground?): AvatarElements? =
            if (name != null && background != null) AvatarElements(name, background)
            else null

        fun random(): AvatarElements {
            val avatars = ProfileUtil.getAvatarNames()
            val backgrounds = ProfileUtil.getAvatarBackgrounds()

            // The isNotEmpty check keeps random() from throwing on an empty list and falls back to
            // the default name.
            val avatarName = avatars.takeIf { it.isNotEmpty() }?.random() ?: DEFAULT_IMAGE_NAME
            val background =
                backgrounds.takeIf { it.isNotEmpty() }?.random() ?: DEFAULT_BACKGROUND

            return AvatarElements(avatarName, background)
        }
    }

    override fun toString(): String = avatarString

    @Suppress("SpellCheckingInspection")
    val avatarString: String
        get() {
            // Masking with 0xFFFFFF drops alpha so exactly six hex digits are written, for example
            // 0xFF112233 becomes #112233; alpha is lost on a round trip.
            val startColor = String.format("#%06X", background.startColor and 0xFFFFFF)
            val endColor = String.format("#%06X", background.endColor and 0xFFFFFF)

            return "0,$name,$startColor,$endColor"
        }
}
