/*
 * Hooks into ViewPump inflation so each view inflated through it can be set up from custom XML
 * attributes. The chain inflates the view first. Its View styleable attributes then drive
 * system-window padding insets, a touch listener for press animation or audio effect, and outer or
 * inner shadows. ImageViews also get a PathDrawable picked by name. The result is rebuilt around
 * the same view instance, which may be null and is then left untouched.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.drawable.DropShadowDrawable
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.drawable.addDropShadow

import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

internal class ViewInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // Inflation must run first, because the attributes are applied to the view it creates.
        val result = chain.proceed(chain.request())
        val view = onViewCreated(result.view, result.context, result.attrs)
        return result.toBuilder().view(view).build()
    }

    private fun onViewCreated(view: View?, context: Context, attrs: AttributeSet?): View? {
        // Resolved against the theme with no default style attribute or style; the finally block
        // recycles the TypedArray even if a setter throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.View, 0, 0).run {
            try {
                val insetSystemWindow = getInteger(R.styleable.View_insetSystemWindow, 0)
                val forceInsetSystemWindow = getBoolean(R.styleable.View_forceInsetSystemWindow, false)
                val insetSystemWindowUsingParentId = getResourceId(R.styleable.View_insetSystemWindowUsingParent, 0)
                val hasAddDropShadow = getBoolean(R.styleable.View_dropShadow, false)
                // If the attribute is absent, the shadow colour is black with alpha 0x14, about 8%
                // opacity.
                val shadowColor = getColor(R.styleable.View_dropShadowColor, 0x14000000)
                val cornerRadius = getDimension(R.styleable.View_dropShadowCornerRadius, DropShadowDrawable.DEFAULT_CORNER_RADIUS)
                val blurSize = getDimension(R.styleable.View_dropShadowBlur, DropShadowDrawable.DEFAULT_BLUR)
                val deltaY = getDimension(R.styleable.View_dropShadowDY, DropShadowDrawable.DEFAULT_D_Y)
                val isInner = getBoolean(R.styleable.View_innerShadow, false)

                // Zero means no inset handling, so only a non-zero value installs the padding
                // updater, together with the force flag and parent id.
                if (insetSystemWindow != 0 && view != null) {
                    view.setPaddingInsetUpdater(insetSystemWindow, forceInsetSystemWindow, insetSystemWindowUsingParentId)
                }

                // -1 marks an unset attribute. For example, animateOnPress unset and audioEffect 2
                // gives a listener set with (-1, 2), and sound effects are disabled.
                val audioEffect = getInteger(R.styleable.View_audioEffect, -1)
                val animateOnPress = getInteger(R.styleable.View_animateOnPress, -1)
                // Either value being 0 or more is enough to install the listener, which receives
                // both values, even an unset -1.
                val shouldSetTouchListener = animateOnPress >= 0 || audioEffect >= 0

                if (shouldSetTouchListener) {
                    if (view != null) {
                        view.setTouchListener(animateOnPress, audioEffect)
                    }

                    // Disable AudioManager sound effects if our own is being used.
                    if (audioEffect >= 0 && view != null) {
                        view.isSoundEffectsEnabled = false
                    }
                }

                // Blur, vertical offset and corner radius fall back to the DropShadowDrawable
                // defaults read above when their attributes are missing.
                if (hasAddDropShadow && view != null) {
                    view.addDropShadow(shadowColor, blurSize, deltaY, cornerRadius)
                }

                if (isInner && view != null) {
                    // TODO: Currently hardcoded some constants for setupBackgroundInnerShadow(),
                    // should expose them to be settable from XML.
                    view.setupBackgroundInnerShadow(dx = 0f, dy = 1f,
                            radius = 1f, alpha = 0.1f, cornerRadius = 8f)
                }

            } finally {
                // Recycling here, before the ImageView block, keeps only one TypedArray open at a
                // time.
                recycle()
            }
        }

        // ImageView
        if (view is ImageView) {
            // A second TypedArray, from the ImageView styleable, is read only for ImageViews and
            // recycled on its own.
            context.theme.obtainStyledAttributes(attrs, R.styleable.ImageView, 0, 0).run {
                try {
                    val pathDrawableType = getString(R.styleable.ImageView_srcPathDrawable)
                    // A missing attribute gives null from getString, and an unknown name also maps
                    // to null; either way the image set by inflation stays in place.
                    val pathDrawable = when (pathDrawableType) {
                        "back_arrow" -> PathDrawable.newBackArrow(context)
                        "eye_icon" -> PathDrawable.newEyeIcon(context)
                        "info_button_i" -> PathDrawable.newInfoButtonI(context)
                        "arrow" -> PathDrawable.newArrow(context)
                        "cross" -> PathDrawable.newCross(context)
                        "checkmarkcircle" -> PathDrawable.newCheckmarkCircle(context)
                        "checkmarkcircle_border" -> PathDrawable.newCheckmarkCircleBorder(context)
                        "info_dialog_triangle" -> PathDrawable.newInfoDialogTriangle(context)
                        "info_dialog_triangle_top" -> PathDrawable.newInfoDialogTriangleTop(context)
                        "external_link" -> PathDrawable.newExternalLink(context)
                        "camera_viewfinder" -> PathDrawable.newCameraViewfinder(context)
                        "add_friends_plus_sign" -> PathDrawable.newAddFriendsPlusSign(context)
                        "cross_profile_selector" -> PathDrawable.newCrossProfileSelector(context)
                        "cancel_upload_icon" -> PathDrawable.newCancelUploadIcon(context)
                        else -> null
                    }

                    if (pathDrawable != null)
                        (view as ImageView).setImageDrawable(pathDrawable)

                } finally {
                    recycle()
                }
            }
        }

        // The same instance is always returned, so every change above happens on the view itself
        // and nothing replaces it.
        return view
    }
}
