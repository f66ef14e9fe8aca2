/*
 * Paints a BitmapDrawable through a clamped BitmapShader on an antialiased, filtering paint, into
 * a rectangle inset by 1dp on every side. setImageDrawable builds the shader, and onDraw
 * recomputes the shader matrix for the current size on every draw.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.sellerex.id.util.dp

/**
 * Draws the image inset by 1dp with an antialiased paint to make smooth edges.
 */
class EdgeAntialiasingImageView @JvmOverloads constructor(context: Context,
                                attrs: AttributeSet? = null,
                                defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val shaderMatrix = Matrix()
    private var shader: BitmapShader? = null

    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Any non-bitmap drawable clears the shader, so onDraw skips its own painting.
        shader = if (drawable is BitmapDrawable) BitmapShader(drawable.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) else null
    }

    override fun onDraw(canvas: Canvas?) {
        val drawable = drawable
        if (drawable is BitmapDrawable && shader != null) {
            val availableWidth = width - 2.dp
            val availableHeight = height - 2.dp

            val bitmap = drawable.bitmap
            shaderMatrix.reset()

            // Wide bitmaps fit the height and are centred horizontally; others fit the width and
            // are centred vertically, and the rect crops the overflow. For example, at 1dp = 1px a
            // 102x52 view gives 100x50. A 400x100 bitmap then scales by 0.5 to 200x50 and shifts
            // by (100 - 200) * 0.5 = -50, so its middle half shows.
            if (bitmap.width > bitmap.height) {
                val scale = availableHeight / bitmap.height
                shaderMatrix.setScale(scale, scale)
                shaderMatrix.postTranslate((availableWidth - bitmap.width * scale) * 0.5f, 0f)
            } else {
                val scale = availableWidth / bitmap.width
                shaderMatrix.setScale(scale, scale)
                shaderMatrix.postTranslate(0f, (availableHeight - bitmap.height * scale) * 0.5f)
            }

            shader?.also {
                it.setLocalMatrix(shaderMatrix)

                paint.shader = it
                canvas?.also {
                    it.save()
                    // Moves the origin to the 1dp inset, so the rect starts inside the view.
                    it.translate(1.dp, 1.dp)
                    it.drawRect(0f, 0f, availableWidth, availableHeight, this.paint)
                    it.restore()
                }
            }
        }
    }
}
