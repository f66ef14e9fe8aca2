/*
 * Builds bitmaps for avatars, flags and a register arrow, mostly by cropping fixed-size cells out
 * of atlas drawables. Avatar and flag lookups turn a name or region code into a cell index by its
 * position in a remote configuration list, then crop with getBitmapFromAtlas. Avatars are laid
 * over a diagonal gradient, flags lose their empty right-hand columns, and getAvatarsBitmap joins
 * several avatars into one overlapping strip.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import java.nio.ByteBuffer
import kotlin.math.ceil

internal object DrawableUtil {

    /*
        Number of avatar images on one row of the avatar atlas.
     */
    const val AVATAR_IMAGES_PER_ROW = 10

    /*
        Size in px of a single avatar image in the atlas.
     */
    const val AVATAR_IMAGE_WIDTH = 90

    const val AVATAR_IMAGE_HEIGHT = 90

    /**
     * Renders the arrow path into a square bitmap sized by the dimension resource, then copies it
     * through a matrix that mirrors it horizontally in right-to-left layouts and is identity
     * otherwise.
     */
    fun getRegisterArrowBitmap(context: Context): Bitmap {
        val size = context.resources.getDimensionPixelSize(R.dimen.authentication_register_now_arrow_size)
        val drawable = PathDrawable.newRegisterArrow(context)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.bounds = Rect(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        val scale = if (SupercellId.sharedServices.configuration.isRTL) -1f else 1f
        val matrix = Matrix().apply {
            postScale(scale, 1f)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun getAvatarBitmap(avatarAtlas: Drawable, name: String, startColor: Int, endColor: Int): Bitmap? {
        // A missing list and an unknown name both give -1, so null is returned without touching
        // the atlas.
        val index = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)?.indexOf(name) ?: -1
        if (index < 0) return null
        return getBitmapFromAtlas(avatarAtlas, index, AVATAR_IMAGES_PER_ROW, AVATAR_IMAGE_WIDTH, AVATAR_IMAGE_HEIGHT)
            ?.let { getAvatarBitmap(it, startColor, endColor) }
    }

    fun getAvatarByteArray(
        bitmap: Bitmap,
        startColor: Int,
        endColor: Int,
        callback: (byteArray: ByteArray, size: Int, width: Int, height: Int) -> Unit
    ) {
        // The buffer is sized from the source bitmap, and the gradient copy has the same width,
        // height and config.
        val size = bitmap.rowBytes * bitmap.height
        val byteBuffer = ByteBuffer.allocate(size)
        val avatarBitmap = getAvatarBitmap(bitmap, startColor, endColor)
        avatarBitmap.copyPixelsToBuffer(byteBuffer)
        callback(byteBuffer.array(), size, bitmap.width, bitmap.height)
    }

    fun getAvatarsBitmap(drawables: Array<Drawable?>): Bitmap {
        val avatarCount = drawables.size
        // Every measure is a multiple of one dp rounded up to whole pixels. For example, if 1.dp
        // is 2.625 then onePx is 3, avatars are 54 px, the overlap is 9 px and the border 3 px,
        // each step is 45 px, and three avatars need a 144 by 54 bitmap.
        val onePx = ceil(1.dp).toInt()
        val avatarSizePx = onePx * 18
        val overlapPx = onePx * 3
        val borderPx = onePx * 1
        val avatarSpan = (avatarSizePx - overlapPx)
        val bitmap = Bitmap.createBitmap(
            avatarSpan * avatarCount + overlapPx,
            avatarSizePx,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            isAntiAlias = true
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        // Avatars go left to right, so each one covers the right edge of the one before it. A null
        // drawable still clears its circle and leaves that hole empty.
        for (i in 0 until avatarCount) {
            val currentAvatarX = avatarSpan * i
            // Clear a slightly larger circle so overlapping avatars are separated by a gap.
            canvas.drawCircle(
                (avatarSizePx / 2 + currentAvatarX).toFloat(),
                (avatarSizePx / 2).toFloat(),
                (avatarSizePx / 2 + borderPx).toFloat(),
                paint
            )
            drawables[i]?.bounds = Rect(currentAvatarX, 0, currentAvatarX + avatarSizePx, avatarSizePx)
            drawables[i]?.draw(canvas)
        }

        return bitmap
    }

    /**
     * Fills a blank bitmap of the same size and config with a gradient from startColor at the
     * top-left to endColor at the bottom-right. It then draws the source on top, so the gradient
     * shows wherever the source is transparent.
     */
    fun getAvatarBitmap(bitmap: Bitmap, startColor: Int, endColor: Int): Bitmap = Bitmap
        .createBitmap(bitmap.width, bitmap.height, bitmap.config)
        .also {
            val canvas = Canvas(it)
            val paint = Paint().apply {
                isDither = true
                shader = LinearGradient(
                    0f,
                    0f,
                    bitmap.width.toFloat(),
                    bitmap.height.toFloat(),
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
                )
            }
            canvas.drawPaint(paint)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
        }

    fun getFlagDrawable(regionCode: String, flagAtlas: Drawable, resources: Resources): Drawable? {
        val index = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.FLAG_REGIONS)
            ?.indexOf(regionCode) ?: -1
        // The flag atlas has 15 cells per row, each 24 by 16 before scaling; an unknown region
        // code gives index -1 and so null.
        return getBitmapFromAtlas(flagAtlas, index, 15, 24, 16)
            ?.let { BitmapDrawable(resources, it.trimFlag()) }
    }

    fun getBitmapFromAtlas(
        atlas: Drawable,
        index: Int,
        itemsPerRow: Int,
        itemWidth: Int,
        itemHeight: Int
    ): Bitmap? {
        // Only a BitmapDrawable has pixels to crop here. The index must also stay within the atlas
        // rows, since the crop rectangle has to lie inside the bitmap.
        if (index < 0 || atlas !is BitmapDrawable) {
            return null
        }
        val atlasBitmap = atlas.bitmap
        val x = index % itemsPerRow
        val y = index / itemsPerRow
        // Compares the real cell width with the nominal one. For example, a 2700 px atlas with 10
        // per row and 90 px items gives scale 3, so index 23 (column 3, row 2) crops 270 by 270 at
        // 810, 540.
        val scale = (atlasBitmap.width.toFloat() / itemsPerRow) / itemWidth.toFloat()
        return Bitmap.createBitmap(
            atlasBitmap,
            (x * itemWidth * scale).toInt(),
            (y * itemHeight * scale).toInt(),
            (itemWidth * scale).toInt(),
            (itemHeight * scale).toInt()
        )
    }

    // Trims transparent columns from the right side of the flag.
    private fun Bitmap.trimFlag(): Bitmap = let {
        val pixels = IntArray(it.width * it.height)
        it.getPixels(pixels, 0, it.width, 0, 0, it.width, it.height)

        // Scans columns from the right, each from the bottom up, and stops at the first pixel that
        // is not fully zero. A fully transparent bitmap keeps endX at the last column and is not
        // trimmed.
        var endX = it.width - 1
        loop@for (x in (it.width - 1) downTo 0) {
            for (y in (it.height - 1) downTo 0) {
                if (pixels[y * it.width + x] != Color.TRANSPARENT) {
                    endX = x
                    break@loop
                }
            }
        }

        // Trim only when there are transparent columns on the right.
        if (endX != it.width - 1) {
            return@let Bitmap.createBitmap(it, 0, 0, endX + 1, it.height)
        } else {
            return@let it
        }
    }
}
