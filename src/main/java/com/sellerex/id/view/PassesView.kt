/*
 * Shows a centred horizontal row of square ImageViews, each as tall as the content height. The row
 * holds as many images as count asks for, but no more than fit across the width. Changes to count
 * or spacing and any size change all run refreshImages. That method resizes, adds or removes
 * children, reapplies margins and then measures and lays out the row again at once. srcKey is
 * pushed to every existing image and to each new image when it is created.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.util.getMarginLayoutParams
import kotlin.math.min

class PassesView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

  var srcKey: String? = null
    set(value) {
      // A null value is stored, but the images already shown keep their current source.
      if (field != value) {
        field = value
        value?.let { srcKey ->
          imageViews().forEach { it.setSrcKey(srcKey) }
        }
      }
    }

  var spacing: Int = 0
    set(value) {
      if (field != value) {
        field = value
        refreshImages()
      }
    }

  var count: Int = 0
    set(value) {
      if (field != value) {
        field = value
        refreshImages()
      }
    }

  init {
    this.gravity = Gravity.CENTER
    this.orientation = HORIZONTAL
  }

  private fun imageViews(): List<ImageView> = (0 until childCount)
    .map { getChildAt(it) }
    .filterNotNull()
    .filterIsInstance<ImageView>()

  /**
   * Width and height are zero before the first layout, so images are only created once a size is
   * known.
   */
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    refreshImages()
  }

  private fun refreshImages() {
    val contentHeight = height - paddingTop - paddingBottom
    val contentWidth = width - paddingLeft - paddingRight

    // Number of square images (side = content height) that fit across, including spacing
    val visibleCount = if (contentHeight > 0 && contentWidth > 0) {
      (contentWidth + spacing) / (contentHeight + spacing)
    } else {
      0
    }

    // For n images and n-1 gaps, n*h + (n-1)*s <= w. That is n <= (w+s)/(h+s); width 200, height
    // 40 and spacing 10 give 210/50 = 4 images.
    val targetCount = min(count, visibleCount)
    val currentViews = imageViews()

    // Images that stay follow the current content height.
    var resized = false
    currentViews.take(targetCount).forEach { imageView ->
      val lp = imageView.layoutParams
      // Views are reassigned only when the size differs, and resized records that a layout pass is
      // needed.
      if (lp.width != contentHeight || lp.height != contentHeight) {
        lp.width = contentHeight
        lp.height = contentHeight
        imageView.layoutParams = lp
        resized = true
      }
    }

    when {
      currentViews.size < targetCount -> {
        // Existing views precede the new ones, so none of them is last any more.
        currentViews.forEachIndexed { index, imageView ->
          imageView.updateSpacing(index == 0, false)
        }
        for (index in currentViews.size until targetCount) {
          val imageView = ImageView(context).apply {
            layoutParams = LayoutParams(contentHeight, contentHeight)
            updateSpacing(index == 0, index == targetCount - 1)
            scaleType = ImageView.ScaleType.FIT_CENTER
          }
          addView(imageView)
          // New views get the current key; later key changes reach them through the setter.
          srcKey?.let(imageView::setSrcKey)
        }
        relayout()
      }
      currentViews.size > targetCount -> {
        currentViews.drop(targetCount).forEach { removeView(it) }
        // Spacing is reapplied using the new last index.
        currentViews.take(targetCount).forEachIndexed { index, imageView ->
          imageView.updateSpacing(index == 0, index == targetCount - 1)
        }
      }
    }
    // The adding branch has already run relayout, so this covers resize-only and removal cases.
    if (resized && currentViews.size >= targetCount) {
      relayout()
    }
  }

  /**
   * Each gap is split as half spacing on either side. The first image gets no left margin set and
   * the last no right margin set. Nothing happens if the params are not margin params.
   */
  private fun ImageView.updateSpacing(first: Boolean, last: Boolean) {
    getMarginLayoutParams()?.let { lp ->
      if (!first) {
        lp.leftMargin = spacing / 2
      }
      if (!last) {
        lp.rightMargin = spacing / 2
      }
      layoutParams = lp
    }
  }

  private fun relayout() {
    // The view is measured and laid out again at its current size and position, so the changed
    // child params take effect right away.
    measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY))
    layout(left, top, right, bottom)
  }
}
