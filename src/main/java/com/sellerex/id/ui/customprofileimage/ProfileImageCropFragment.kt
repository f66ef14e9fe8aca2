package com.sellerex.id.ui.customprofileimage

import android.graphics.Matrix
import android.view.View

private fun View.centerX() = left + (right - left) * 0.5f
private fun View.centerY() = top + (bottom - top) * 0.5f
/**
 * Each read allocates a new nine-element array holding a copy of the matrix.
 */
private val Matrix.values: FloatArray get() = FloatArray(9).also { getValues(it) }
private val FloatArray.x: Float get() = this[Matrix.MTRANS_X]
private val FloatArray.y: Float get() = this[Matrix.MTRANS_Y]
private val FloatArray.scale: Float get() = this[Matrix.MSCALE_X]
