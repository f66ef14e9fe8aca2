/*
 * Defines the callback that receives a successfully uploaded profile image as its bitmap, server
 * id, URL and under-review flag.
 */
package com.sellerex.id.ui.customprofileimage

import android.graphics.Bitmap

interface CustomProfileImageListener {
    fun onCustomProfileImageUploadSucceeded(profileImage: ProfileImage)

    data class ProfileImage(
        val bitmap: Bitmap,
        val imageId: String,
        val imageUrl: String,
        val underReview: Boolean
    )
}
