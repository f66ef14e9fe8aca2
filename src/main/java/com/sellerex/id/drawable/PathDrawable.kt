/*
 * Renders vector icons from path and paint pairs by drawing them once into a bitmap and then
 * copying that bitmap onto the canvas on each draw. When the bounds change, onBoundsChange scales
 * every path from its untouched original into a working copy. Draw then looks for a bitmap that
 * fits the current bounds size, first in the instance's own field and then in a process-wide map
 * of weak references keyed by name and size, and renders a new one only when both miss. Tint and
 * alpha live on a separate paint used only for that copy, so they never enter the cached bitmap.
 * The companion factories each build one icon from fixed coordinates and colors resolved from a
 * context, drawing the pairs in the order given.
 */
package com.sellerex.id.drawable

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.util.C
import com.sellerex.id.util.L
import com.sellerex.id.util.M
import com.sellerex.id.util.Q
import com.sellerex.id.util.Z
import com.sellerex.id.util.getDp
import com.sellerex.id.util.h
import com.sellerex.id.util.l
import com.sellerex.id.util.m
import com.sellerex.id.util.dpToPx
import com.sellerex.id.util.q
import com.sellerex.id.util.v
import com.sellerex.id.util.z
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Takes a cache name, the intrinsic size and any number of path and paint pairs. The pairs are
 * drawn in argument order, so later pairs paint over earlier ones. The name is the only thing that
 * tells artwork apart in the shared bitmap map, so two drawables with the same name and bounds
 * size share one bitmap, whatever paths or colors each was built with.
 */
class PathDrawable(
        private val name: String,
        private val width: Float,
        private val height: Float,
        vararg paths: Pair<Path, Paint>) : Drawable() {

    /**
     * Identifies a rendered bitmap across all instances. Equal name plus equal pixel width and
     * height of the bounds give the same entry, no matter which instance rendered it.
     */
    private data class CacheKey(val name: String, val width: Int, val height: Int)
    /**
     * A rendered bitmap plus the offset to draw it at. left and top are the floored top-left of
     * the paths' stroke-padded bounding rect and can be negative. boundsWidth and boundsHeight
     * record the bounds size the bitmap was made for, so draw can tell whether the instance's own
     * reference still fits.
     */
    private data class CacheValue(val bitmap: Bitmap, val left: Float, val top: Float, val boundsWidth: Int, val boundsHeight: Int)

    /**
     * Each entry keeps the caller's path as originalPath and a separate copy that onBoundsChange
     * overwrites with scaled geometry. Drawing and bounds measurement read only the copy.
     */
    private val data = paths.map { PathData(it.first, Path(it.first), it.second) }
    /**
     * Reused on every bounds change, so no new matrix is allocated per resize.
     */
    private val matrix = Matrix()
    /**
     * Used only to copy the cached bitmap onto the canvas. It carries alpha and the color filter,
     * so tint is applied at draw time and never baked into the shared bitmap.
     */
    private val paint = Paint()
    /**
     * Strong reference to the bitmap this instance last drew. While it is held, the matching weak
     * entry in bitmapCache cannot be collected. Draw replaces it whenever the bounds size stops
     * matching.
     */
    private var cachedBitmap: CacheValue? = null

    private var tintStateList: ColorStateList? = null
    /**
     * The color resolved from tintStateList for the current state. Null means no tint and no color
     * filter.
     */
    private var tintColor: Int? = null

    /**
     * Turns a resolved color into an SRC_IN filter, which keeps each bitmap pixel's alpha and
     * replaces its color, so a tinted icon becomes one flat color. Assigning colorFilter goes
     * through the setColorFilter override below, which also invalidates.
     */
    private fun setTintColor(value: Int?) {
        // Skips building a filter and invalidating when the color is unchanged. Passing null when
        // the value is already null is likewise a no-op.
        if (tintColor == value) return
        tintColor = value
        colorFilter = value?.let { PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) }
    }

    /**
     * Stores the list and resolves it against the drawable's current state right away, so the tint
     * shows without waiting for the next state change. The list's default color is the fallback
     * when no state entry matches.
     */
    private fun setTintStateList(value: ColorStateList?) {
        if (tintStateList == value) return
        tintStateList = value
        setTintColor(value?.getColorForState(state, value.defaultColor))
    }

    /**
     * Copies one bitmap per call. The paths must already be scaled for the current bounds size by
     * onBoundsChange, since any new bitmap is rendered from the working copies as they stand.
     */
    override fun draw(canvas: Canvas) {
        val boundsWidth = bounds.width()
        val boundsHeight = bounds.height()

        // Empty or inverted bounds draw nothing and add no cache entry.
        if (boundsWidth <= 0 || boundsHeight <= 0) {
            return
        }

        var cache = cachedBitmap

        // check if bounds don't match (in case cache is dirty)
        if (cache == null || cache.boundsWidth != boundsWidth || cache.boundsHeight != boundsHeight) {
            // Reached when this instance has no bitmap yet or its bitmap was made for another
            // size. The shared map is checked before rendering, so a second instance of the same
            // icon at the same size reuses the first one's bitmap.
            val cacheKey = CacheKey(name, boundsWidth, boundsHeight)
            // Yields null both for a missing key and for an entry whose CacheValue has already
            // been collected. Either case falls through to rendering, and the entry is then
            // replaced.
            cache = bitmapCache[cacheKey]?.get()
            if (cache == null) {
                // Stays null only when data is empty. In that case the bitmap takes the bounds
                // size at offset zero.
                var boundingRect: RectF? = null
                var maxStrokeWidth = 0f
                val temp = RectF()
                for (path in data) {
                    // With exact set to false, the bounds come from all the path's points,
                    // including curve control points. That rect contains the curve, so it can be
                    // larger than the drawn shape.
                    path.path.computeBounds(temp, false)
                    // Only non-FILL styles put paint outside the geometry, and a stroke reaches
                    // half its width past the path on each side. The largest half-width across all
                    // stroked paths therefore pads every side. Stroke widths come straight from
                    // the paints and do not change with the bounds.
                    if (path.paint.style != Paint.Style.FILL) {
                        maxStrokeWidth = max(maxStrokeWidth, path.paint.strokeWidth * 0.5f)
                    }
                    if (boundingRect == null) {
                        boundingRect = RectF(temp)
                    } else {
                        boundingRect.add(temp)
                    }
                }

                // A negative inset grows the rect. For example, bounds (4, 2)–(44, 40) with a
                // stroke width of 3 give a half-width of 1.5 and a rect of (2.5, 0.5)–(45.5,
                // 41.5).
                boundingRect?.inset(-maxStrokeWidth, -maxStrokeWidth)

                // Offsets are floored so the bitmap starts on a whole pixel. Continuing the
                // example, left is 2 and top is 0.
                val left = floor(boundingRect?.left ?: 0f)
                val top = floor(boundingRect?.top ?: 0f)
                // Sizes run from the floored start to the ceiled end, so partial pixels at both
                // edges fit. In the example, ceil(45.5) − floor(2.5) = 44 wide and ceil(41.5) −
                // floor(0.5) = 42 high. These sizes can differ from the bounds size, because the
                // bitmap holds only the painted area.
                val boundingRectWidth = boundingRect?.let { (ceil(it.right) - floor(it.left)).toInt() } ?: boundsWidth
                val boundingRectHeight = boundingRect?.let { (ceil(it.bottom) - floor(it.top)).toInt() } ?: boundsHeight

                Log.d("PathDrawable", "create bipmap $name ($boundingRectWidth x $boundingRectHeight)")
                // ARGB_8888 keeps a transparent background, so pixels outside the paths stay empty
                // when copied. This matches the TRANSLUCENT opacity reported below.
                val bitmap = Bitmap.createBitmap(boundingRectWidth, boundingRectHeight, Bitmap.Config.ARGB_8888)
                val bitmapCanvas = Canvas(bitmap)
                // Shifting by the negated offset puts the rect's floored top-left at the bitmap
                // origin. Draw adds the same offset back, so each point lands where the scaled
                // path places it relative to the bounds.
                bitmapCanvas.translate(-left, -top)

                // Draws in data order, so later pairs cover earlier ones. The factories rely on
                // this to lay strokes over filled ovals.
                for (path in data) {
                    bitmapCanvas.drawPath(path.path, path.paint)
                }

                // Records the bounds size rather than the bitmap size, because that is what the
                // check above compares.
                cache = CacheValue(bitmap, left, top, boundsWidth, boundsHeight)
                // Stored weakly, so the entry stays reachable only while some instance holds the
                // value in cachedBitmap. An older entry under the same key is overwritten here.
                bitmapCache[cacheKey] = WeakReference(cache)
            }
            // Runs for both a map hit and a fresh render, so the next draw at this size skips the
            // map lookup.
            cachedBitmap = cache
        }
        // Adding a possibly negative offset to bounds.left and bounds.top can place part of the
        // bitmap left of or above the bounds, as happens with strokes padded past an edge. The
        // paint applies the current alpha and tint.
        canvas.drawBitmap(cache.bitmap, bounds.left + cache.left, bounds.top + cache.top, paint)
    }

    /**
     * Alpha applies when the bitmap is copied, so it fades the whole rendered icon; each path's
     * own paint is left unchanged.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getAlpha(): Int = paint.alpha

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Every filter change ends here, including the tint filter set by setTintColor. invalidateSelf
     * asks the callback to redraw.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getColorFilter(): ColorFilter? = paint.colorFilter

    /**
     * Tint lists set on the drawable land here, and a null list clears the tint filter.
     */
    override fun setTintList(tint: ColorStateList?) = setTintStateList(tint)

    /**
     * The intrinsic size is the constructor size rounded to whole pixels, so 23.4 reports 23 and
     * 23.5 reports 24.
     */
    override fun getIntrinsicWidth(): Int = width.roundToInt()

    override fun getIntrinsicHeight(): Int = height.roundToInt()

    /**
     * Maps the constructor's width × height onto the new bounds size with FILL, which scales x and
     * y independently. For example, a 24 × 24 drawable given 48 × 36 bounds scales x by 2 and y by
     * 1.5, so a differing aspect ratio distorts the shapes. Only the size matters here; the bounds
     * position is added at draw time.
     */
    override fun onBoundsChange(bounds: Rect) {
        matrix.setRectToRect(RectF(0f, 0f, width, height), RectF(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat()), Matrix.ScaleToFit.FILL)
        for (p in data) {
            // Transforms from originalPath into the working copy each time, so scales never
            // compound across repeated bounds changes.
            p.originalPath.transform(matrix, p.path)
        }
    }

    /**
     * Only a stateful tint list makes this drawable stateful; the paths themselves look the same
     * in every state.
     */
    override fun isStateful(): Boolean = tintStateList?.isStateful ?: false

    /**
     * Resolves the tint for the new state, and with no list the result is null, which clears any
     * filter. The return value reports whether the resolved color changed. The redraw itself
     * already comes from invalidateSelf in setColorFilter.
     */
    override fun onStateChange(state: IntArray): Boolean {
        val oldValue = tintColor
        setTintColor(tintStateList?.getColorForState(state, tintStateList?.defaultColor ?: 0))
        return tintColor != oldValue
    }

    /**
     * originalPath is the unscaled source and is never written to. path is rewritten on every
     * bounds change.
     */
    private class PathData(val originalPath: Path, val path: Path, val paint: Paint)

    /**
     * Grows the receiver to cover other, the union the bounding-rect loop needs. For example, (0,
     * 0, 10, 10) combined with (5, −2, 20, 8) gives (0, −2, 20, 10).
     */
    private fun RectF.add(other: RectF) {
        left = min(left, other.left)
        top = min(top, other.top)
        right = max(right, other.right)
        bottom = max(bottom, other.bottom)
    }

    companion object {
        /**
         * Shared by all instances in the process. The shown code only adds or replaces entries.
         * Values are weak, so once no instance holds a bitmap, its key can map to a cleared
         * reference until draw refills it.
         */
        private val bitmapCache = HashMap<CacheKey, WeakReference<CacheValue>>()

        /**
         * Each factory resolves its colors from context when it is called, and those colors are
         * baked into the shared bitmap. Because that bitmap is keyed only by name and size,
         * whichever same-named instance renders first at a size decides the colors the others
         * show. This one draws a single filled path at a square intrinsic size of getDp(1024).
         */
        fun newHole(context: Context): PathDrawable {
            return PathDrawable(
                    "Hole",
                    getDp(1024),
                    getDp(1024),
                    Path().apply {
                        M(1024, 0)
                        L(1024, 1024)
                        L(512, 1024)
                        L(512, 1024)
                        C(794.77, 1024, 1024, 794.77, 1024, 512)
                        C(1024, 229.23, 794.77, 0, 512, 0)
                        C(229.23, 0, 0, 229.23, 0, 512)
                        C(0, 794.77, 229.23, 1024, 512, 1024)
                        L(0, 1024)
                        L(0, 0)
                        L(1024, 0)
                        Z()
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.blackTranslucent60)
                    })
        }

        /**
         * Two pairs: a filled oval drawn first, then a stroke on top. The stroke's half-width pads
         * the cached bitmap on every side, oval included.
         */
        fun newAddFriendsPlusSign(context: Context): PathDrawable {
            return PathDrawable(
                    "AddFriendsPlusSign",
                    getDp(23),
                    getDp(23),
                    Path().apply {
                        // The oval's coordinates go through getDp and this path has no dpToPx
                        // call, unlike the lines below, which are built from plain numbers.
                        addOval(RectF(0f, 0f, getDp(23f), getDp(23f)), Path.Direction.CCW)
                    } to Paint().apply {
                        isAntiAlias = true
                        color = ContextCompat.getColor(context, R.color.text_blue)
                        style = Paint.Style.FILL
                    },
                    Path().apply {
                        M(5, 11.5f).l(13, 0)
                        M(11.5f, 5).l(0, 13)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        color = ContextCompat.getColor(context, R.color.white)
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(2f)
                    })
        }

        /**
         * A single fill with no stroke, so maxStrokeWidth stays 0 and the bitmap is just the
         * path's bounds rounded outward to whole pixels.
         */
        fun newPhotoCamera(context: Context): PathDrawable {
            return PathDrawable(
                    "PhotoCamera",
                    getDp(24),
                    getDp(24),
                    Path().apply {
                        M(14.12, 4)
                        L(15.95, 6)
                        L(20, 6)
                        L(20, 18)
                        L(4, 18)
                        L(4, 6)
                        L(8.05, 6)
                        L(9.88, 4)
                        L(14.12, 4)
                        M(15, 2)
                        L(9, 2)
                        L(7.17, 4)
                        L(4, 4)
                        C(2.9, 4, 2, 4.9, 2, 6)
                        L(2, 18)
                        C(2, 19.1, 2.9, 20, 4, 20)
                        L(20, 20)
                        C(21.1, 20, 22, 19.1, 22, 18)
                        L(22, 6)
                        C(22, 4.9, 21.1, 4, 20, 4)
                        L(16.83, 4)
                        L(15, 2)
                        Z()
                        M(12, 9)
                        C(13.65, 9, 15, 10.35, 15, 12)
                        C(15, 13.65, 13.65, 15, 12, 15)
                        C(10.35, 15, 9, 13.65, 9, 12)
                        C(9, 10.35, 10.35, 9, 12, 9)
                        M(12, 7)
                        C(9.24, 7, 7, 9.24, 7, 12)
                        C(7, 14.76, 9.24, 17, 12, 17)
                        C(14.76, 17, 17, 14.76, 17, 12)
                        C(17, 9.24, 14.76, 7, 12, 7)
                        Z()
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.material_grey)
                    })
        }

        /**
         * Same paint setup as newPhotoCamera but with its own name, so the two never share a
         * cached bitmap, even at equal sizes.
         */
        fun newCollections(context: Context): PathDrawable {
            return PathDrawable(
                    "Collections",
                    getDp(24),
                    getDp(24),
                    Path().apply {
                        M(20, 4)
                        L(20, 16)
                        L(8, 16)
                        L(8, 4)
                        L(20, 4)
                        M(20, 2)
                        L(8, 2)
                        C(6.9, 2, 6, 2.9, 6, 4)
                        L(6, 16)
                        C(6, 17.1, 6.9, 18, 8, 18)
                        L(20, 18)
                        C(21.1, 18, 22, 17.1, 22, 16)
                        L(22, 4)
                        C(22, 2.9, 21.1, 2, 20, 2)
                        Z()
                        M(11.5, 11.67)
                        L(13.19, 13.93)
                        L(15.67, 10.83)
                        L(19, 15)
                        L(9, 15)
                        L(11.5, 11.67)
                        Z()
                        M(2, 6)
                        L(2, 20)
                        C(2, 21.1, 2.9, 22, 4, 22)
                        L(18, 22)
                        L(18, 20)
                        L(4, 20)
                        L(4, 6)
                        L(2, 6)
                        Z()
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.material_grey)
                    })
        }

        /**
         * Fill only, so the cached bitmap covers exactly the path's rounded bounds, with no stroke
         * padding.
         */
        fun newClose(context: Context): PathDrawable {
            return PathDrawable(
                    "Close",
                    getDp(24),
                    getDp(24),
                    Path().apply {
                        M(19, 6.41)
                        l(-1.41, -1.41)
                        l(-5.59, 5.59)
                        l(-5.59, -5.59)
                        l(-1.41, 1.41)
                        l(5.59, 5.59)
                        l(-5.59, 5.59)
                        l(1.41, 1.41)
                        l(5.59, -5.59)
                        l(5.59, 5.59)
                        l(1.41, -1.41)
                        l(-5.59, -5.59)
                        z()
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.material_grey)
                    })
        }

        /**
         * Both pairs reference this one Paint object, so any change to it would affect both paths.
         * The drawable only reads it.
         */
        fun newEyeIcon(context: Context): PathDrawable {
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                color = ContextCompat.getColor(context, R.color.white)
            }
            // The intrinsic size is not square, so bounds with another aspect ratio stretch the
            // two axes by different factors in onBoundsChange.
            return PathDrawable(
                    "EyeIcon",
                    getDp(50),
                    getDp(26),
                    Path().apply {
                        // Every coordinate passes through getDp individually, so neither path here
                        // has a dpToPx call.
                        M(getDp(49.745f), getDp(12.3329f))
                        C(getDp(49.632f), getDp(12.2068f), getDp(46.9291f), getDp(9.2097f), getDp(42.5389f), getDp(6.1772f))
                        C(getDp(37.3712f), getDp(2.6076f), getDp(31.2297f), getDp(0f), getDp(25f), getDp(0f))
                        C(getDp(18.7694f), getDp(0f), getDp(12.6279f), getDp(2.6083f), getDp(7.4611f), getDp(6.1772f))
                        C(getDp(3.0708f), getDp(9.2097f), getDp(0.3679f), getDp(12.2068f), getDp(0.255f), getDp(12.3329f))
                        C(getDp(-0.085f), getDp(12.7126f), getDp(-0.085f), getDp(13.2873f), getDp(0.255f), getDp(13.6671f))
                        C(getDp(0.3679f), getDp(13.7932f), getDp(3.0708f), getDp(16.7902f), getDp(7.4611f), getDp(19.8228f))
                        C(getDp(11.4711f), getDp(22.5927f), getDp(17.6795f), getDp(25.8831f), getDp(24.6372f), getDp(25.9948f))
                        C(getDp(24.8919f), getDp(26.0018f), getDp(25.1079f), getDp(26.0018f), getDp(25.3628f), getDp(25.9948f))
                        C(getDp(32.3205f), getDp(25.8831f), getDp(38.5289f), getDp(22.5927f), getDp(42.5389f), getDp(19.8228f))
                        C(getDp(46.9291f), getDp(16.7903f), getDp(49.6321f), getDp(13.7932f), getDp(49.745f), getDp(13.6671f))
                        C(getDp(50.085f), getDp(13.2873f), getDp(50.085f), getDp(12.7126f), getDp(49.745f), getDp(12.3329f))
                        Z()
                        M(getDp(36f), getDp(13f))
                        C(getDp(36f), getDp(19.0611f), getDp(31.0691f), getDp(24f), getDp(25f), getDp(24f))
                        C(getDp(18.9399f), getDp(24f), getDp(14f), getDp(19.0701f), getDp(14f), getDp(13f))
                        C(getDp(14f), getDp(6.9389f), getDp(18.9308f), getDp(2f), getDp(25f), getDp(2f))
                        C(getDp(31.0602f), getDp(2f), getDp(36f), getDp(6.9299f), getDp(36f), getDp(13f))
                        Z()
                        M(getDp(2.384f), getDp(12.9996f))
                        C(getDp(3.4063f), getDp(11.9687f), getDp(5.6029f), getDp(9.8915f), getDp(8.5978f), getDp(7.8228f))
                        C(getDp(10.4978f), getDp(6.5104f), getDp(12.9164f), getDp(5.074f), getDp(15.6713f), getDp(3.956f))
                        C(getDp(10.7725f), getDp(9.0076f), getDp(10.7791f), getDp(16.9989f), getDp(15.6709f), getDp(22.0437f))
                        C(getDp(12.9327f), getDp(20.9324f), getDp(10.5285f), getDp(19.5076f), getDp(8.6385f), getDp(18.2053f))
                        C(getDp(5.6304f), getDp(16.1326f), getDp(3.4131f), getDp(14.0366f), getDp(2.384f), getDp(12.9996f))
                        Z()
                        M(getDp(41.4022f), getDp(18.1772f))
                        C(getDp(39.5022f), getDp(19.4895f), getDp(37.0837f), getDp(20.9258f), getDp(34.3289f), getDp(22.0439f))
                        C(getDp(39.2275f), getDp(16.9923f), getDp(39.2209f), getDp(9.0011f), getDp(34.3292f), getDp(3.9563f))
                        C(getDp(37.0674f), getDp(5.0675f), getDp(39.4716f), getDp(6.4923f), getDp(41.3615f), getDp(7.7946f))
                        C(getDp(44.3695f), getDp(9.8674f), getDp(46.5869f), getDp(11.9633f), getDp(47.616f), getDp(13.0003f))
                        C(getDp(46.5938f), getDp(14.0314f), getDp(44.3971f), getDp(16.1085f), getDp(41.4022f), getDp(18.1772f))
                        Z()
                    } to paint,
                    Path().apply {
                        M(getDp(20f), getDp(12.9999f))
                        C(getDp(20f), getDp(15.7569f), getDp(22.243f), getDp(17.9999f), getDp(25f), getDp(17.9999f))
                        C(getDp(27.757f), getDp(17.9999f), getDp(30f), getDp(15.7569f), getDp(30f), getDp(12.9999f))
                        C(getDp(30f), getDp(10.2429f), getDp(27.757f), getDp(7.99995f), getDp(25f), getDp(7.99995f))
                        C(getDp(22.243f), getDp(7.99995f), getDp(20f), getDp(10.2429f), getDp(20f), getDp(12.9999f))
                        Z()
                        M(getDp(28f), getDp(12.9999f))
                        C(getDp(28f), getDp(14.6541f), getDp(26.6542f), getDp(15.9999f), getDp(25f), getDp(15.9999f))
                        C(getDp(23.3458f), getDp(15.9999f), getDp(22f), getDp(14.6541f), getDp(22f), getDp(12.9999f))
                        C(getDp(22f), getDp(11.3457f), getDp(23.3458f), getDp(9.99995f), getDp(25f), getDp(9.99995f))
                        C(getDp(26.6542f), getDp(9.99995f), getDp(28f), getDp(11.3457f), getDp(28f), getDp(12.9999f))
                        Z()
                    } to paint)
        }

        /**
         * Fill only, with a shared paint local like the one in newEyeIcon, used here by a single
         * pair.
         */
        fun newCancelUploadIcon(context: Context): PathDrawable {
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                color = ContextCompat.getColor(context, R.color.white)
            }
            return PathDrawable(
                    "CancelUploadIcon",
                    getDp(17f),
                    getDp(17f),
                    Path().apply {
                        M(14.3778612, 0)
                        L(16.4991807, 2.12132121)
                        L(10.371, 8.249)
                        L(16.4991807, 14.3778169)
                        L(14.3778638, 16.4991407)
                        L(8.249, 10.371)
                        L(2.12134948, 16.4991407)
                        L(2.99999974e-05, 14.3778195)
                        L(6.128, 8.249)
                        L(0, 2.12132381)
                        L(2.12131688, 2.64854805e-12)
                        L(8.249, 6.128)
                        L(14.3778612, 0)
                        Z()
                        dpToPx()
                    } to paint)
        }

        /**
         * A single stroked path. Because stroke width is never scaled, drawing at larger bounds
         * keeps the line the same thickness while the path grows.
         */
        fun newArrow(context: Context): PathDrawable {
            return PathDrawable(
                    "Arrow",
                    getDp(8),
                    getDp(15),
                    Path().apply {
                        M(1, 1)
                        L(6.25f, 7.5f)
                        L(1, 14)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(2)
                        color = ContextCompat.getColor(context, R.color.text_blue)
                    })
        }

        /**
         * The stroke uses the default BUTT cap, so line ends stop at the endpoints. The half-width
         * padding still covers the line's sides.
         */
        fun newBackArrow(context: Context): PathDrawable {
            return PathDrawable(
                    "BackArrow",
                    getDp(44),
                    getDp(44),
                    Path().apply {
                        M(26, 12.08f)
                        L(18, 22)
                        L(26, 31.92f)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(3)
                        color = ContextCompat.getColor(context, R.color.white)
                    })
        }

        /**
         * All four chained sequences sit in one path with one stroke paint, so they render in a
         * single drawPath call and share one padding value.
         */
        fun newCameraViewfinder(context: Context): PathDrawable {
            return PathDrawable(
                    "CameraViewfinder",
                    getDp(200),
                    getDp(200),
                    Path().apply {
                        M(20, 3).L(8, 3).Q(3, 3, 3, 8).L(3, 20)
                        M(3, 180).L(3, 192).Q(3, 197, 8, 197).L(20, 197)
                        M(180, 197).L(192, 197).Q(197, 197, 197, 192).L(197, 180)
                        M(197, 20).L(197, 8).Q(197, 3, 192, 3).L(180, 3)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(6)
                        color = ContextCompat.getColor(context, R.color.white)
                    })
        }

        /**
         * Oval first, then a ROUND-capped stroke drawn over it. A round cap reaches half the
         * stroke width past each end, which the half-width padding in draw already covers.
         */
        fun newCrossStoreDialog(context: Context): PathDrawable {
            return PathDrawable(
                    "CrossStoreDialog",
                    getDp(40),
                    getDp(40),
                    Path().apply {
                        // Built from plain numbers and followed by dpToPx, unlike
                        // newCheckmarkCircle, whose oval uses getDp directly.
                        addOval(RectF(0f, 0f, 40f, 40f), Path.Direction.CCW)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.gray91)
                    },
                    Path().apply {
                        M(13, 13)
                        l(14, 14)
                        m(-14, 0)
                        l(14, -14)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(3)
                        strokeCap = Paint.Cap.ROUND
                        color = ContextCompat.getColor(context, R.color.black)
                    })
        }

        /**
         * The white stroke is the second pair, so it is painted over the accent_green fill.
         */
        fun newCheckmarkCircle(context: Context): PathDrawable {
            return PathDrawable(
                    "CheckmarkCircle",
                    getDp(38),
                    getDp(38),
                    Path().apply {
                        // Coordinates pass through getDp, so this path has no dpToPx call.
                        addOval(RectF(getDp(0f), getDp(0f), getDp(38f), getDp(38f)), Path.Direction.CCW)
                    } to Paint().apply {
                        isAntiAlias = true
                        color = ContextCompat.getColor(context, R.color.accent_green)
                        style = Paint.Style.FILL
                    },
                    Path().apply {
                        M(10, 19.122305f)
                        L(16.517258f, 25.639563f)
                        L(29.350254f, 13)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        color = ContextCompat.getColor(context, R.color.white)
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(3f)
                    })
        }

        /**
         * Three pairs painted in order: a white oval, an accent_green oval spanning getDp(2.4f) to
         * getDp(21.6f), then a white stroke on top of both.
         */
        fun newCheckmarkCircleBorder(context: Context): PathDrawable {
            return PathDrawable(
                    "CheckmarkCircleBorder",
                    getDp(24),
                    getDp(24),
                    Path().apply {
                        addOval(RectF(0f, 0f, getDp(24f), getDp(24f)), Path.Direction.CCW)
                    } to Paint().apply {
                        isAntiAlias = true
                        color = ContextCompat.getColor(context, R.color.white)
                        style = Paint.Style.FILL
                    },
                    Path().apply {
                        addOval(RectF(getDp(2.4f), getDp(2.4f), getDp(21.6f), getDp(21.6f)), Path.Direction.CCW)
                    } to Paint().apply {
                        isAntiAlias = true
                        color = ContextCompat.getColor(context, R.color.accent_green)
                        style = Paint.Style.FILL
                    },
                    Path().apply {
                        M(7.4526f, 12.0618f)
                        l(3.2929f, 3.2929f)
                        l(6.484f, -6.3863f)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        color = ContextCompat.getColor(context, R.color.white)
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(2f)
                    })
        }

        /**
         * With a getDp(1.5f) stroke, draw pads each side of the bitmap by half of that width.
         */
        fun newRegisterArrow(context: Context): PathDrawable {
            return PathDrawable(
                    "RegisterArrow",
                    getDp(14),
                    getDp(14),
                    Path().apply {
                        M(5, 1)
                        L(9, 5.5f)
                        L(5, 10)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(1.5f)
                        color = ContextCompat.getColor(context, R.color.text_blue)
                    })
        }

        /**
         * Builds the same commands and paint as newCrossBlack except for the color. The distinct
         * name keeps their bitmaps apart in the shared map, which is keyed only by name and size.
         */
        fun newCross(context: Context): PathDrawable {
            return PathDrawable(
                    "Cross",
                    getDp(43),
                    getDp(44),
                    Path().apply {
                        M(14, 14)
                        l(15, 16)
                        m(-15, 0)
                        l(15, -16)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(3)
                        color = ContextCompat.getColor(context, R.color.white)
                    })
        }

        /**
         * The name must stay different from newCross, or the two would share one bitmap at equal
         * sizes and show whichever color rendered first.
         */
        fun newCrossBlack(context: Context): PathDrawable {
            return PathDrawable(
                    "CrossBlack",
                    getDp(43),
                    getDp(44),
                    Path().apply {
                        M(14, 14)
                        l(15, 16)
                        m(-15, 0)
                        l(15, -16)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(3)
                        color = ContextCompat.getColor(context, R.color.black)
                    })
        }

        /**
         * Same layout of four commands as newCross, with different numbers and a gray40 stroke.
         */
        fun newCrossProfileSelector(context: Context): PathDrawable {
            return PathDrawable(
                    "CrossProfileSelector",
                    getDp(43),
                    getDp(44),
                    Path().apply {
                        M(15, 15)
                        l(13, 14)
                        m(-13, 0)
                        l(13, -14)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(3)
                        color = ContextCompat.getColor(context, R.color.gray40)
                    })
        }

        /**
         * The intrinsic size is 20 × 19, not square, so onBoundsChange scales x and y by different
         * factors when the bounds are square.
         */
        fun newExternalLink(context: Context): PathDrawable {
            return PathDrawable(
                    "ExternalLink",
                    getDp(20),
                    getDp(19),
                    Path().apply {
                        M(18, 9)
                        l(0, 6)
                        q(0, 3, -3, 3)
                        l(-11, 0)
                        q(-3, 0, -3, -3)
                        l(0, -9)
                        q(0, -3, 3, -3)
                        l(7, 0)
                        M(19, 1.5f)
                        l(-8, 8)
                        M(14, 1.5f)
                        l(5, 0)
                        l(0, 5)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(2)
                        color = ContextCompat.getColor(context, R.color.text_blue)
                    })
        }

        /**
         * The newIconFriendStatus factories share an 18 × 18 size and a white stroke of getDp(2);
         * only the path and the name differ.
         */
        fun newIconFriendStatus(context: Context): PathDrawable {
            return PathDrawable(
                    "IconFriendStatus",
                    getDp(18),
                    getDp(18),
                    Path().apply {
                        M(5, 8.6282f)
                        l(2.8957f, 2.3718f)
                        l(6.1043f, -5)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(2)
                        color = ContextCompat.getColor(context, R.color.white)
                    })
        }

        /**
         * Two chained sequences in one path, drawn with the single stroke paint.
         */
        fun newIconFriendStatusAdd(context: Context): PathDrawable {
            return PathDrawable(
                    "IconFriendStatusAdd",
                    getDp(18),
                    getDp(18),
                    Path().apply {
                        M(4, 9).l(10, 0)
                        M(9, 4).l(0, 10)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(2)
                        color = ContextCompat.getColor(context, R.color.white)
                    })
        }

        /**
         * Same white stroke as newIconFriendStatusAdd, but with its own name and path, so each
         * gets a separate cache entry.
         */
        fun newIconFriendStatusPending(context: Context): PathDrawable {
            return PathDrawable(
                    "IconFriendStatusPending",
                    getDp(18),
                    getDp(18),
                    Path().apply {
                        M(4, 9).l(10, 0)
                        M(10, 5).l(4, 4).l(-4, 4)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(2)
                        color = ContextCompat.getColor(context, R.color.white)
                    })
        }

        /**
         * Filled rather than stroked, unlike the other newIconFriendStatus factories. The path
         * uses the same commands as the white mark in newExclamationMark.
         */
        fun newIconFriendStatusReceived(context: Context): PathDrawable {
            return PathDrawable(
                    "IconFriendStatusReceived",
                    getDp(18),
                    getDp(18),
                    Path().apply {
                        M(8.1f, 14).h(1.8f).v(-2).h(-1.8f).z()
                        M(8.15f, 10.8f).l(-0.25f, -6.8f).h(2.2f).l(-0.25f, 6.8f).z()
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.white)
                    })
        }

        /**
         * Two closed sequences in one filled path, so both render with the single gray40 paint.
         */
        fun newInfoButtonI(context: Context): PathDrawable {
            return PathDrawable(
                    "InfoButtonI",
                    getDp(36),
                    getDp(36),
                    Path().apply {
                        M(16, 10).l(4, 0).l(0, 4).l(-4, 0).z()
                        M(16, 16).l(4, 0).l(0, 11).l(-4, 0).z()
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.gray40)
                    })
        }

        /**
         * Three pairs: a white fill, a ROUND-capped gray91 stroke over it, and a black
         * ROUND-capped stroke on top. A negative bounding-rect top or left, which source values
         * such as -1 here can produce, becomes a negative offset in draw, so the bitmap then
         * reaches past the bounds edge.
         */
        fun newInfoDialogTriangle(context: Context): PathDrawable {
            return PathDrawable(
                    "InfoDialogTriangle",
                    getDp(15),
                    getDp(28),
                    Path().apply {
                        M(0, -1)
                        l(13, 13)
                        l(0, 2)
                        l(-13, 13)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.white)
                    },
                    Path().apply {
                        M(12.7f, 13.7f)
                        l(-14, 14)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeCap = Paint.Cap.ROUND
                        strokeWidth = getDp(3)
                        color = ContextCompat.getColor(context, R.color.gray91)
                    },
                    Path().apply {
                        // Drawn last, so this black stroke lies over both the white fill and the
                        // gray91 stroke.
                        M(1, 0)
                        l(12, 12)
                        q(2, 2, 0, 4)
                        l(-12, 12)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeCap = Paint.Cap.ROUND
                        strokeWidth = getDp(2)
                        color = ContextCompat.getColor(context, R.color.black)
                    })
        }

        /**
         * Two pairs: a white fill, then a black ROUND-capped stroke over it. Like
         * newInfoDialogTriangle, its fill begins at a negative source coordinate.
         */
        fun newInfoDialogTriangleTop(context: Context): PathDrawable {
            return PathDrawable(
                    "InfoDialogTriangleTop",
                    getDp(28),
                    getDp(15),
                    Path().apply {
                        M(-1, 15)
                        l(13, -13)
                        l(4, 0)
                        l(13, 13)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.white)
                    },
                    Path().apply {
                        M(0, 14)
                        l(12, -12)
                        q(2, -2, 4, 0)
                        l(12, 12)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeCap = Paint.Cap.ROUND
                        strokeWidth = getDp(2)
                        color = ContextCompat.getColor(context, R.color.black)
                    })
        }

        /**
         * The oval and the line share one path, so both take the same gray60 stroke of
         * getDp(2.5f). The oval's plain numbers pass through the same dpToPx call as the rest of
         * the path.
         */
        fun newMagnifyingGlass(context: Context): PathDrawable {
            return PathDrawable(
                    "MagnifyingGlass",
                    getDp(16),
                    getDp(16),
                    Path().apply {
                        addOval(RectF(1.25f, 1.25f, 11.75f, 11.75f), Path.Direction.CCW)
                        M(9.5f, 9.5f)
                        L(15, 15)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeWidth = getDp(2.5f)
                        color = ContextCompat.getColor(context, R.color.gray60)
                    })
        }

        fun newExclamationMark(context: Context): PathDrawable {
            return PathDrawable(
                    "ExclamationMark",
                    getDp(18),
                    getDp(18),
                    Path().apply {
                        // Built from plain numbers and followed by dpToPx, like the white mark
                        // drawn over it.
                        addOval(RectF(0f, 0f, 18f, 18f), Path.Direction.CCW)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.indicator_pink)
                    },
                    Path().apply {
                        // Same commands as the path in newIconFriendStatusReceived, filled white
                        // over the indicator_pink oval.
                        M(8.1f, 14).h(1.8f).v(-2).h(-1.8f).z()
                        M(8.15f, 10.8f).l(-0.25f, -6.8f).h(2.2f).l(-0.25f, 6.8f).z()
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.white)
                    })
        }

        /**
         * A gray80 oval, then a gray95 stroke with SQUARE caps. Those caps reach half the stroke
         * width past each end, which the half-width padding in draw covers.
         */
        fun newDeleteRowButton(context: Context): PathDrawable {
            return PathDrawable(
                    "DeleteRowButton",
                    getDp(28),
                    getDp(28),
                    Path().apply {
                        addOval(RectF(0f, 0f, 28f, 28f), Path.Direction.CCW)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.FILL
                        color = ContextCompat.getColor(context, R.color.gray80)
                    },
                    Path().apply {
                        M(18.7057, 9.29412)
                        L(9.29397, 18.7059)
                        M(18.7057, 18.7059)
                        L(9.29397, 9.29397)
                        dpToPx()
                    } to Paint().apply {
                        isAntiAlias = true
                        style = Paint.Style.STROKE
                        strokeCap = Paint.Cap.SQUARE
                        strokeWidth = getDp(2f)
                        color = ContextCompat.getColor(context, R.color.gray95)
                    })
        }
    }
}
