/*
 * Renders a small bitmap: a colour-filled rounded rectangle with a shadow cast inward from its
 * edges. The bitmap is cached for each distinct set of parameters and passed to
 * NinePatchBitmapFactory, with cap insets taken from the render padding.
 */
package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.sellerex.id.util.withAlpha
import kotlin.math.max
import kotlin.math.roundToInt

object InnerShadow {
  /**
   * Entries are only ever added, one bitmap for each distinct ShadowDetails.
   */
  private val cache = mutableMapOf<ShadowDetails, Bitmap>()

  fun getDrawable(
      resources: Resources,
      @ColorInt color: Int,
      dx: Float,
      dy: Float,
      radius: Float,
      alpha: Float,
      cornerRadius: Float
  ): Drawable? {

    // Padding is at least the corner radius, so each corner fits inside the inset region, and the
    // +2 leaves a two-pixel middle strip. Example: cornerRadius 12, dx 2 and dy 4 give a 26x26
    // bitmap and insets 12, 12, 14, 14.
    val renderEdgePadding = max(cornerRadius, dx)
    val renderBottomPadding = max(cornerRadius, dy)

    val renderWidth = 2 * renderEdgePadding + 2
    val renderHeight = 2 * renderBottomPadding + 2

    val key = ShadowDetails(color, dx, dy, radius, alpha, cornerRadius)

    if (!cache.containsKey(key)) {
      synchronized(this) {
        // The check is repeated inside the lock, so two callers that both missed the key render it
        // only once.
        if (!cache.containsKey(key)) {
          val bitmap = Bitmap.createBitmap(
              renderWidth.roundToInt(),
              renderHeight.roundToInt(),
              Bitmap.Config.ARGB_8888
          )

          val innerColorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
          }

          val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
          }

          val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.BLACK
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
            this.alpha = (255 * alpha).roundToInt()
            setShadowLayer(radius, dx, dy, Color.BLACK.withAlpha(alpha))
          }

          val path = Path()
          // Even-odd filling an enlarged rect together with the rounded rect covers only the area
          // outside the rounded rect, out to 10px beyond the bitmap.
          path.fillType = Path.FillType.EVEN_ODD
          val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
          val outerRect = RectF(rect)

          outerRect.inset(-10f, -10f)
          path.addRect(outerRect, Path.Direction.CW)
          path.addRoundRect(
              rect,
              cornerRadius,
              cornerRadius,
              Path.Direction.CW
          )
          with(Canvas(bitmap)) {
            // The whole bitmap is filled with colour, then the corners outside the rounded rect
            // are cleared. Drawing the path with a shadow layer then casts the shadow inward, and
            // SRC_ATOP keeps only what lands on the remaining coloured pixels.
            drawPaint(innerColorPaint)
            drawPath(path, clearPaint)
            drawPath(path, shadowPaint)
          }
          cache[key] = bitmap
        }
      }
    }
    val bitmap = cache[key]

    return bitmap?.let { bmp ->
      NinePatchBitmapFactory.createNinePatchWithCapInsets(
          resources, bmp, renderEdgePadding.roundToInt(),
          renderBottomPadding.roundToInt(),
          renderWidth.roundToInt() - renderEdgePadding.roundToInt(),
          renderHeight.roundToInt() - renderBottomPadding.roundToInt(),
          null
      )
    }
  }

  /**
   * Cache key; data class equality compares all six values, so the float parameters must match
   * exactly for a bitmap to be reused.
   */
  private data class ShadowDetails(
      val color: Int,
      val dx: Float,
      val dy: Float,
      val radius: Float,
      val alpha: Float,
      val cornerRadius: Float
  )
}
