package com.sellerex.id.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable

/**
 * Draws a drawable, which may be null, inset by the given padding on each side.
 */
internal class InsetDrawableCompat(
    background: Drawable?,
    paddingLeft: Int,
    paddingRight: Int,
    paddingTop: Int,
    paddingBottom: Int
) : InsetDrawable(background, paddingLeft, paddingTop, paddingRight, paddingBottom)
