/*
 * Defines the callback that receives the bitmap produced by cropping an image.
 */
package com.sellerex.id.ui.customprofileimage

import android.graphics.Bitmap

interface ImageCroppedListener {
    fun imageCropped(bitmap: Bitmap)
}
