/*
 * Extension functions that wrap a view's current background in a DropShadowDrawable, and that
 * later replace the background while keeping an existing shadow wrapper.
 */
@file:JvmName("DropShadowDrawableKt")

package com.sellerex.id.drawable

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.drawable.OuterShadow.Shape
import kotlin.math.roundToInt

fun View.addDropShadow(
    @ColorInt color: Int = DropShadowDrawable.DEFAULT_COLOR,
    blur: Float = DropShadowDrawable.DEFAULT_BLUR,
    dy: Float = DropShadowDrawable.DEFAULT_D_Y,
    cornerRadius: Float = DropShadowDrawable.DEFAULT_CORNER_RADIUS,
    shape: Shape = Shape.FULL
) {
  // Example: blur 10 and dy 3 give scaledBlur 14. That makes the side margins 7, the top margin
  // round(7-3)=4 and the bottom margin round(7+3)=10, so the shadow reaches further below than
  // above. Shape.TOP sets the bottom margin to 0.
  val scaledBlur = blur * 1.4F

  OuterShadow.getDrawable(
      resources,
      color,
      scaledBlur,
      cornerRadius,
      shape
  )?.let { shadowDrawable ->
    if (background !is DropShadowDrawable) {
      // This is skipped when the background is already a DropShadowDrawable, so repeat calls don't
      // stack shadows; a null from getDrawable also leaves the view unchanged.
      ViewCompat.setBackground(
          this,
          DropShadowDrawable(
              background,
              shadowDrawable,
              (scaledBlur / 2).roundToInt(),
              (scaledBlur / 2).roundToInt(),
              if (shape == Shape.FULL || shape == Shape.TOP) (scaledBlur / 2 - dy).roundToInt() else 0,
              if (shape == Shape.FULL || shape == Shape.BOTTOM) (scaledBlur / 2 + dy).roundToInt() else 0
          )
      )
    }
  }
}

fun View.updateBackgroundResource(resId: Int) {
  updateBackground(ContextCompat.getDrawable(context, resId))
}

fun View.updateBackground(drawable: Drawable?) {
  val bg = background
  if (bg is DropShadowDrawable) {
    // Replacing the drawable inside the wrapper keeps the shadow and carries over the old bounds.
    bg.setDrawable(drawable)
  } else {
    ViewCompat.setBackground(this, drawable)
  }
}
