/*
 * Turns remote configuration and local image assets into avatar names, gradient backgrounds,
 * profile-name checks and rendered avatar images. Remote lists are read from SupercellId on each
 * call. Images come from local assets through asynchronous getDrawable callbacks, so results go to
 * callbacks or views instead of being returned. The avatar name's position in the NAMES list picks
 * its atlas cell, and a missing name, asset or download falls back to the unknown-user asset.
 */
package com.sellerex.id.util

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.ProfileImage
import java.nio.ByteBuffer

/**
 * Returns null for an empty list instead of letting random() throw.
 */
fun <T : Any> List<T>.randomOrNull(): T? {
    return if (this.isEmpty()) null else random()
}

internal object ProfileUtil {

    /**
     * A list of available avatar names (as received from the backend).
     */
    fun getAvatarNames(): List<String> {
        val avatarNames = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES) ?: emptyList()
        val avatarSortOrder = SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigurationKey.SORT_ORDER) ?: emptyList()

        // Without a usable sort order, the names come back in their remote order.
        if (!isSaneSortOrder(avatarSortOrder, avatarNames.size)) {
            return avatarNames
        }

        // Each sort-order entry is an index into avatarNames. For example, names [a, b, c] with
        // order [2, 0, 1] give [c, a, b].
        return avatarSortOrder.map { avatarNames[it] }
    }

    /**
     * A list of available avatar backgrounds.
     */
    fun getAvatarBackgrounds(): List<AvatarBackground> {
        // Each inner list needs two parseable color strings, such as "#RRGGBB", at positions 0 and
        // 1. A row with a missing or unparseable color is dropped, and extra entries are ignored.
        return (SupercellId.getRemoteConfigurationListOfListOfStrings(RemoteConfigurationKey.GRADIENTS) ?: emptyList())
                .mapNotNull {
                    val startColor = it.getOrNull(0)?.let { color ->
                        try {
                            Color.parseColor(color)
                        } catch (e: Exception) {
                            null
                        }
                    }

                    val endColor = it.getOrNull(1)?.let { color ->
                        try {
                            Color.parseColor(color)
                        } catch (e: Exception) {
                            null
                        }
                    }

                    if (startColor != null && endColor != null) {
                        AvatarBackground(startColor, endColor)
                    } else null
                }
    }

    /**
     * The maximum length of the profile name. (as received from the backend)
     */
    val profileNameMaxLength: Int? =
            SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigurationKey.NAME_LENGTH_LIMITS)?.getOrNull(1)

    /**
     * Once the atlas asset loads, draws the named avatar from it over its gradient into image. If
     * getAvatarBitmap returns null, it shows the unknown-user image instead. A null image makes
     * this a no-op.
     */
    fun avatar(elements: AvatarElements, image: ImageView?) {
        SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.ATLAS_ASSET_NAME) { avatarAtlas, _ ->
            val avatarImage = DrawableUtil.getAvatarBitmap(
                    avatarAtlas,
                    elements.name,
                    elements.background.startColor,
                    elements.background.endColor
            )

            if (avatarImage != null) {
                image?.setImageBitmap(avatarImage)
            } else {
                unknownAvatar(image)
            }
        }
    }

    private fun unknownAvatar(image: ImageView?) {
        SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.UNKNOWN_USER_ASSET_NAME) { unknownUserImage, _ ->
            if (unknownUserImage is BitmapDrawable) {
                // AvatarElements.DEFAULT_COLOR is 0xFFE9E9E9 as an ARGB Int. Equal start and end
                // colors give a flat background.
                image?.setImageBitmap(DrawableUtil.getAvatarBitmap(unknownUserImage.bitmap, AvatarElements.DEFAULT_COLOR, AvatarElements.DEFAULT_COLOR))
            } else {
                // Clears the view when the unknown-user asset is not a BitmapDrawable, since the
                // composite is built from its bitmap.
                image?.setImageDrawable(null)
            }
        }
    }

    /**
     * Delivers an avatar as raw pixel bytes plus byte count, width and height. A string starting
     * with "http" is downloaded. Anything else, including null, is treated as an avatar string
     * once remote configuration has loaded. Failure paths end in callback(null, 0, 0, 0) or in the
     * unknown-user image on the default background.
     */
    fun avatarByteArray(
            avatarString: String?,
            callback: (ByteArray?, byteCount: Int, width: Int, height: Int) -> Unit,
    ) {
        if (avatarString != null && avatarString.startsWith("http")) {
            NetworkUtil
                    .getBitmap(avatarString)
                    .successUi { bitmap ->
                        val byteCount = bitmap.rowBytes * bitmap.height
                        // The buffer holds rowBytes * height bytes, so copyPixelsToBuffer fits
                        // every row. For example, a 100-pixel ARGB_8888 row is 400 bytes, and 100
                        // rows give 40000.
                        val buffer = ByteBuffer.allocate(byteCount)
                        bitmap.copyPixelsToBuffer(buffer)
                        callback(buffer.array(), byteCount, bitmap.width, bitmap.height)
                    }
                    .fail { error ->
                        SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.UNKNOWN_USER_ASSET_NAME) { unknownUserReference, _ ->
                            DrawableUtil.getAvatarByteArray(
                                    (unknownUserReference as? BitmapDrawable)?.bitmap
                                            ?: return@getDrawable callback(null, 0, 0, 0),
                                    AvatarElements.DEFAULT_BACKGROUND.startColor,
                                    AvatarElements.DEFAULT_BACKGROUND.endColor,
                                    callback
                            )
                        }
                    }
        } else {
            // Waits for remote configuration so the NAMES lookup below sees loaded values. The
            // resolved configuration itself is not read.
            SupercellId.remoteConfigurationPromise.then { remoteConfig ->
                val elements = avatarString?.let { AvatarElements.extract(it) }
                // This is -1 when the string has no extractable elements or its name is absent
                // from NAMES, which sends it to the unknown-user branch.
                val avatarIndex = elements
                        ?.name
                        ?.let { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)?.indexOf(it) }
                        ?: -1

                if (elements != null && avatarIndex >= 0) {
                    SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.ATLAS_ASSET_NAME) { avatarsAtlas, _ ->
                        val atlasImage = DrawableUtil.getBitmapFromAtlas(
                                avatarsAtlas,
                                avatarIndex,
                                DrawableUtil.AVATAR_IMAGES_PER_ROW,
                                DrawableUtil.AVATAR_IMAGE_WIDTH,
                                DrawableUtil.AVATAR_IMAGE_HEIGHT
                        )

                        if (atlasImage != null) {
                            DrawableUtil.getAvatarByteArray(
                                    atlasImage,
                                    elements.background.startColor,
                                    elements.background.endColor,
                                    callback
                            )
                        } else {
                            // Reports no image when getBitmapFromAtlas yields none for this index.
                            callback(null, 0, 0, 0)
                        }
                    }
                } else {
                    SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.UNKNOWN_USER_ASSET_NAME) { unknownUserReference, _ ->
                        DrawableUtil.getAvatarByteArray(
                                (unknownUserReference as? BitmapDrawable)?.bitmap
                                        ?: return@getDrawable callback(null, 0, 0, 0),
                                AvatarElements.DEFAULT_BACKGROUND.startColor,
                                AvatarElements.DEFAULT_BACKGROUND.endColor,
                                callback
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds one combined drawable from several profile images that may load asynchronously and in
     * any order. Results are stored by index, so the final order matches avatars, and callback
     * fires once every slot is marked complete. With an empty list no slot is ever set, so
     * callback never fires.
     */
    fun avatarsImage(avatars: List<ProfileImage>, resources: Resources, callback: (Drawable) -> Unit) {
        val drawables: Array<Drawable?> = Array(avatars.size) { null }
        val completes = BooleanArray(avatars.size)

        // A null image still marks its slot complete and reaches getAvatarsBitmap as null.
        val setDrawable: (Int, Drawable?) -> Unit = { index, image ->
            drawables[index] = image

            completes[index] = true

            if (completes.all { it }) {
                callback(BitmapDrawable(resources, DrawableUtil.getAvatarsBitmap(drawables)))
            }
        }

        // Resolves an avatar string as avatarByteArray does. A name found in NAMES is drawn from
        // the atlas with its gradient, and anything else uses the unknown-user asset as is.
        val getAvatarImage: (Int, String?) -> Unit = { index, avatarImage ->
            val elements = avatarImage?.let { AvatarElements.extract(it) }
            val avatarIndex = elements
                    ?.name
                    ?.let { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)?.indexOf(it) }
                    ?: -1

            if (elements != null && avatarIndex >= 0) {
                SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.ATLAS_ASSET_NAME) { avatarsAtlas, _ ->
                    setDrawable(
                            index,
                            BitmapDrawable(
                                    resources,
                                    DrawableUtil.getAvatarBitmap(
                                            avatarsAtlas,
                                            elements.name,
                                            elements.background.startColor,
                                            elements.background.endColor,
                                    )
                            )
                    )
                }
            } else {
                SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.UNKNOWN_USER_ASSET_NAME) { unknownUserReference, _ ->
                    setDrawable(index, unknownUserReference)
                }
            }
        }

        avatars.forEachIndexed { index, avatar ->
            when (avatar) {

                is ProfileImage.Image -> {
                    // Downloaded pictures become circular drawables. A failed download goes
                    // through getAvatarImage with an empty string, like unrecognised image types.
                    NetworkUtil.getBitmap(avatar.url)
                            .subscribeUiWith(ProfileUtil, { _, image ->
                                val remoteDrawable = RoundedBitmapDrawableFactory.create(resources, image)
                                remoteDrawable.isCircular = true
                                setDrawable(index, remoteDrawable)
                            }, { _, error ->
                                getAvatarImage(index, "")
                            })
                }
                is ProfileImage.Avatar -> {
                    getAvatarImage(index, avatar.avatarImage)
                }
                else -> {
                    getAvatarImage(index, "")
                }
            }
        }
    }

    /**
     * True only when the distinct values number itemCount and run from 0 to itemCount - 1, which
     * keeps every index used by getAvatarNames inside avatarNames. Empty input never passes,
     * because firstOrNull() is then null.
     */
    private fun isSaneSortOrder(sortOrder: List<Int>, itemCount: Int): Boolean {
        val sanitizedSortOrder = sortOrder.distinct().sorted()
        return sanitizedSortOrder.count() == itemCount &&
                sanitizedSortOrder.firstOrNull() == 0 &&
                sanitizedSortOrder.lastOrNull() == itemCount - 1
    }

    /**
     * Reads the [min, max] limits on each call, and a missing bound is skipped. With limits [2,
     * 15], "A" is too short and a 16-character name is too long. A blank name is always too short.
     */
    fun validationErrorForProfileName(name: String): ApiError? {
        val nameLengthLimits = SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigurationKey.NAME_LENGTH_LIMITS)

        val minimumRequiredLength = nameLengthLimits?.getOrNull(0)
        val maximumAllowedLength = nameLengthLimits?.getOrNull(1)

        return when {
            name.isBlank() || (minimumRequiredLength != null && name.length < minimumRequiredLength) ->
                ApiError("profile_name_too_short")
            maximumAllowedLength != null && name.length > maximumAllowedLength ->
                ApiError("profile_name_too_long")
            else ->
                null
        }
    }

}
