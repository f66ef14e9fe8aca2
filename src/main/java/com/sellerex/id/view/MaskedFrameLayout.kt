/*
 * Clips the drawn children of a frame layout to the alpha of a mask drawable. The mask is loaded
 * asynchronously by key from the shared local assets, turned into a new drawable instance through
 * its constant state, and rasterized into a bitmap the size of the view. The bitmap is rebuilt on
 * every size change. After the children draw, the bitmap is blended with DST_IN, so child pixels
 * remain only where the mask is opaque.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

internal open class MaskedFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mask: Bitmap? = null
    /**
     * Kept so the bitmap can be rebuilt at a new size.
     */
    private var maskDrawable: Drawable? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = false
        xfermode = porterDuffXferMode
    }

    private val porterDuffXferMode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    init {
        val obtainedStyledAttributes = context.theme.obtainStyledAttributes(
            attrs, R.styleable.MaskedFrameLayout, defStyleAttr, defStyleRes
        )
        try {
            val maskKey = obtainedStyledAttributes.getString(
                R.styleable.MaskedFrameLayout_maskKey
            )
            maskKey?.let { setMaskKey(it) }
        } finally {
            obtainedStyledAttributes.recycle()
        }
        // An offscreen layer confines the DST_IN pass to this view's own pixels. It is a hardware
        // layer on API 28 and later and a software layer below.
        setLayerType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Returns null when there is no drawable or the view is not yet measured. The drawable is
     * stretched over the full measured size.
     */
    private fun makeMask(drawable: Drawable?): Bitmap? {
        return drawable?.takeIf { measuredWidth > 0 && measuredHeight > 0 }?.let {
            val bitmap = Bitmap.createBitmap(
                measuredWidth,
                measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            it.setBounds(0, 0, measuredWidth, measuredHeight)
            it.draw(canvas)
            bitmap
        }
    }

    /**
     * The callback holds the layout only weakly, so a pending load does not keep the view alive.
     * If the view was collected, the result is dropped.
     */
    fun setMaskKey(key: String) {
        WeakReference(this).let { weakLayout ->
            SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, assetLocation ->
                weakLayout.get()?.setMask(drawable)
            }
        }
    }

    /**
     * A null input, or one without constant state, clears the mask.
     */
    fun setMask(input: Drawable?) {
        input?.constantState?.newDrawable().let { drawable ->
            this.maskDrawable = drawable
            updateMask(makeMask(drawable))
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            updateMask(makeMask(maskDrawable))
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        mask?.let {
            paint.xfermode = porterDuffXferMode
            canvas.drawBitmap(it, 0f, 0f, paint)
            paint.xfermode = null
        }
    }

    /**
     * The previous bitmap is recycled, so no caller may keep using the old mask.
     */
    private fun updateMask(newMask: Bitmap?) {
        mask?.takeIf { !it.isRecycled }?.recycle()
        mask = newMask
    }
}
