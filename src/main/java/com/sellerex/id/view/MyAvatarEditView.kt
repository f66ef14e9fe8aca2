/*
 * Wraps an inflated AvatarEditView and pairs each way of setting the avatar with showing or hiding
 * an under-review overlay. Bitmap and custom-URL images take the caller's review flag, while
 * gradient backgrounds and named avatars always clear it.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellerex.id.R

internal class MyAvatarEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Looked up lazily, so the inflate in init must run before the first access.
     */
    private val imageView by lazy { findViewById<AvatarEditView>(R.id.image) }
    private val underReviewView by lazy { findViewById<ViewGroup>(R.id.under_review) }
    /**
     * The setter toggles the overlay, and GONE also removes it from layout.
     */
    var isUnderReview = false
        set(value) {
            field = value
            underReviewView.visibility = if (value) View.VISIBLE else View.GONE
        }

    init {
        View.inflate(context, R.layout.my_avatar_edit_view, this)
    }

    fun setAvatarBitmap(value: Bitmap, underReview: Boolean) {
        this.imageView.setAvatarBitmap(value)
        this.isUnderReview = underReview
    }

    fun setBackgroundGradient(startColor: Int, endColor: Int, bgAnimation: AvatarEditView.Animation) {
        this.imageView.setBackgroundGradient(startColor, endColor, bgAnimation)
        this.isUnderReview = false
    }

    fun setAvatar(avatarName: String, imageAnimation: AvatarEditView.Animation) {
        this.imageView.setAvatar(avatarName, imageAnimation)
        this.isUnderReview = false
    }

    fun setCustomImageUrl(imageUrl: String, underReview: Boolean) {
        this.imageView.setCustomImageUrl(imageUrl)
        this.isUnderReview = underReview
    }
}
