/*
 * Shows its first child turned a quarter turn, counterclockwise left to right and clockwise right
 * to left. It measures the child with width and height swapped, takes the child's swapped size as
 * its own, centers the child, and rotates the canvas about its center before drawing children.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat

class RotatedLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {
    init {
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = getChildAt(0)
        if (child != null) {
            // The specs are passed swapped, so the child is measured as if laid out landscape. Any
            // children after the first are never measured or laid out.
            measureChild(child, heightMeasureSpec, widthMeasureSpec)
            setMeasuredDimension(
                    View.resolveSize(child.measuredHeight, widthMeasureSpec),
                    View.resolveSize(child.measuredWidth, heightMeasureSpec))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top

        val child = getChildAt(0)
        if (child != null) {
            // For example, a 200 by 40 child in a 40 by 200 layout sits at left -80 and top 80.
            // Its center then matches the layout's center, so the rotation about the center fits
            // it into the bounds.
            val childLeft = (width - child.measuredWidth) / 2
            val childTop = (height - child.measuredHeight) / 2
            child.layout(childLeft, childTop, childLeft + child.measuredWidth, childTop + child.measuredHeight)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL

        canvas.save()
        // A rotation of 270 degrees turns the child counterclockwise; 90 degrees is used for
        // right-to-left layouts.
        canvas.rotate((if (isRtl) 90 else 270).toFloat(), width / 2f, height / 2f)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
