/*
 * Draws its text span in up to three passes: a blurred, offset shadow, then an outline stroke,
 * then the normal fill on top, all shifted right by dx. getSize reports the measured text width
 * plus dx on both sides so the outline has room. It copies the paint's font metrics unchanged, so
 * line height stays the same. The stroke and shadow passes change the shared paint's color, style
 * and filter, and draw restores the original color and FILL style before the final pass.
 */
package com.sellerex.id.view

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.ceil

class OutlineAndShadowSpan(
  private val outlineColor: Int,
  outlineWidth: Float,
  private val shadowColor: Int,
  shadowRadius: Float,
  private val shadowDx: Float,
  private val shadowDy: Float
) : ReplacementSpan() {

  private val drawStroke: Boolean = (outlineWidth > 0f)
  /**
   * The stroke is centred on the glyph edge, so doubling it puts the full outlineWidth outside the
   * glyph; outlineWidth 3 gives strokeWidth 6 and dx 3.
   */
  private val strokeWidth: Float = if (drawStroke) outlineWidth * 2 else 0f
  // Horizontal offset so the outline is not clipped on the left edge
  private val dx: Int = ceil(strokeWidth * 0.5f).toInt()

  /**
   * An offset with no blur radius still draws a shadow, only with a null mask filter and so
   * hard-edged.
   */
  private val drawShadow = (shadowRadius > 0f || shadowDx != 0f || shadowDy != 0f)
  private val shadowMaskFilter: BlurMaskFilter? = if (shadowRadius > 0f) {
    BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL)
  } else {
    null
  }

  override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fontMetrics: Paint.FontMetricsInt?): Int {
    if (fontMetrics != null && paint.fontMetricsInt != null) {
      fontMetrics.bottom = paint.fontMetricsInt.bottom
      fontMetrics.top = paint.fontMetricsInt.top
      fontMetrics.ascent = paint.fontMetricsInt.ascent
      fontMetrics.descent = paint.fontMetricsInt.descent
      fontMetrics.leading = paint.fontMetricsInt.leading
    }
    val width = paint.measureText(text, start, end).toInt()
    return width + dx * 2
  }

  override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
    val originalColor = paint.color

    if (drawShadow) {
      paint.maskFilter = shadowMaskFilter
      paint.color = shadowColor
      // Filling and stroking at the outline width makes the shadow cover the outline's footprint
      // too.
      paint.style = Paint.Style.FILL_AND_STROKE
      paint.strokeWidth = strokeWidth
      canvas.drawText(text, start, end, x + dx + shadowDx, y.toFloat() + shadowDy, paint)
      // Cleared here so the outline and fill passes are not blurred.
      paint.maskFilter = null
    }

    if (drawStroke) {
      paint.color = outlineColor
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = strokeWidth
      canvas.drawText(text, start, end, x + dx, y.toFloat(), paint)
    }

    paint.color = originalColor
    paint.style = Paint.Style.FILL
    canvas.drawText(text, start, end, x + dx, y.toFloat(), paint)
  }
}
