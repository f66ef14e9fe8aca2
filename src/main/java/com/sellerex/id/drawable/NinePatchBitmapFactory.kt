package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Builds nine-patch drawables from plain bitmaps, which carry no compiled nine-patch chunk.
 */
internal object NinePatchBitmapFactory {

    // Res_png_9patch: a colour hint per patch that says "no single colour, draw the bitmap".
    private const val NO_COLOR = 0x00000001

    /**
     * The bitmap is a nine-patch image as drawn, with its one-pixel marker border: black pixels on
     * the top and left edges mark the stretchable ranges, on the bottom and right edges the content
     * area. A bitmap too small for a border is drawn as it is.
     */
    fun createNinePatchDrawable(resources: Resources, bitmap: Bitmap): Drawable {
        if (bitmap.width < 3 || bitmap.height < 3) return BitmapDrawable(resources, bitmap)

        val width = bitmap.width - 2
        val height = bitmap.height - 2
        val top = IntArray(width).also { bitmap.getPixels(it, 0, width, 1, 0, width, 1) }
        val left = IntArray(height).also { bitmap.getPixels(it, 0, 1, 0, 1, 1, height) }
        val bottom = IntArray(width).also { bitmap.getPixels(it, 0, width, 1, bitmap.height - 1, width, 1) }
        val right = IntArray(height).also { bitmap.getPixels(it, 0, 1, bitmap.width - 1, 1, 1, height) }

        // Missing content markers give no padding, e.g. a bottom marker over columns 4 to 20 of 24
        // gives a left padding of 4 and a right one of 4.
        val contentX = markedRanges(bottom).let { if (it.isEmpty()) Bounds(0, width) else Bounds(it.first().from, it.last().to) }
        val contentY = markedRanges(right).let { if (it.isEmpty()) Bounds(0, height) else Bounds(it.first().from, it.last().to) }
        val data = NinePatchData(
            markedRanges(top),
            markedRanges(left),
            Rect(contentX.from, contentY.from, width - contentX.to, height - contentY.to)
        )

        val content = Bitmap.createBitmap(bitmap, 1, 1, width, height)
        return NinePatchDrawable(resources, content, chunk(data), data.contentArea, null)
    }

    /**
     * Stretches only the rectangle from (left, top) to (right, bottom) of the bitmap; everything
     * outside it keeps its size. No content padding.
     */
    fun createNinePatchWithCapInsets(
        resources: Resources,
        bitmap: Bitmap,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        srcName: String?
    ): Drawable {
        val data = NinePatchData(listOf(Bounds(left, right)), listOf(Bounds(top, bottom)), Rect())
        return NinePatchDrawable(resources, bitmap, chunk(data), data.contentArea, srcName)
    }

    // Runs of black pixels, each as [from, to), e.g. black at 2, 3 and 7 gives [2, 4) and [7, 8).
    private fun markedRanges(pixels: IntArray): List<Bounds> {
        val ranges = ArrayList<Bounds>()
        var start = -1
        for (i in 0..pixels.size) {
            val marked = i < pixels.size && pixels[i] == Color.BLACK
            if (marked && start < 0) start = i
            if (!marked && start >= 0) {
                ranges += Bounds(start, i)
                start = -1
            }
        }
        return ranges
    }

    // The serialized Res_png_9patch layout that NinePatch reads: counts, padding, divs and colours.
    private fun chunk(data: NinePatchData): ByteArray {
        val xDivs = data.stretchablePatchesX.flatMap { listOf(it.from, it.to) }
        val yDivs = data.stretchablePatchesY.flatMap { listOf(it.from, it.to) }
        val colors = (xDivs.size + 1) * (yDivs.size + 1)
        val buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size + yDivs.size + colors)).order(ByteOrder.nativeOrder())
        buffer.put(1.toByte())
        buffer.put(xDivs.size.toByte())
        buffer.put(yDivs.size.toByte())
        buffer.put(colors.toByte())
        buffer.putInt(0)
        buffer.putInt(0)
        buffer.putInt(data.contentArea.left)
        buffer.putInt(data.contentArea.right)
        buffer.putInt(data.contentArea.top)
        buffer.putInt(data.contentArea.bottom)
        buffer.putInt(0)
        xDivs.forEach { buffer.putInt(it) }
        yDivs.forEach { buffer.putInt(it) }
        repeat(colors) { buffer.putInt(NO_COLOR) }
        return buffer.array()
    }
}
