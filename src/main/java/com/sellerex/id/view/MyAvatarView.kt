/*
 * Shows a profile image in an inflated shapeable image view and displays an under-review overlay
 * only for images of the under-review type.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.remoteassets.setMyProfileImage

internal class MyAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val imageView by lazy { findViewById<ShapeableImageView>(R.id.image) }
    private val underReviewView by lazy { findViewById<ViewGroup>(R.id.under_review) }

    init {
        View.inflate(context, R.layout.my_avatar_view, this)
    }

    /**
     * A null image hides the overlay and is still passed to setMyProfileImage.
     */
    fun setProfileImage(image: MyProfileImage?, fadeInExternalDrawable: Boolean = true) {
        imageView.setMyProfileImage(
            image,
            fadeInExternalDrawable
        )
        underReviewView.visibility = if(image is MyProfileImage.UnderReviewImage) View.VISIBLE else View.GONE
    }
}
