/*
 * Shows an avatar as a circular image over a diagonal two-colour gradient and can slide a new
 * image or background in from either side. Setters store the new bitmap or gradient and, when
 * asked to animate, keep the old one as the exiting copy and start an animator. Those animators
 * are built in onSizeChanged and drive imagePosition or bgPosition from minus the width to zero,
 * redrawing on every tick. onDraw lays out both copies from those positions each frame, then
 * erases everything outside a circle with a CLEAR-mode path. Named avatars need the asynchronously
 * supplied atlas, so the name is kept until it arrives.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.dp
import com.sellerex.id.util.successUi
import com.sellerex.id.util.RemoteConfigurationKey
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.roundToInt

class AvatarEditView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    enum class Animation {
        NONE, FROM_LEFT, FROM_RIGHT
    }

    /**
     * Kept so setAtlas can apply an avatar requested before the atlas was available; empty means
     * no named avatar is pending.
     */
    private var avatarName = ""
    private var atlas: Drawable? = null
    /**
     * Reused on every draw; each is reset to the clip bounds at the start of onDraw before its
     * edges are moved.
     */
    private val canvasBounds = Rect()
    private val currentImageBounds = Rect()
    private val exitingImageBounds = Rect()
    private val enteringBgBounds = Rect()

    /**
     * Only FROM_LEFT is tested explicitly in onDraw; any other non-NONE value slides from the
     * right.
     */
    private var imageAnimationState = Animation.NONE
    private var bgAnimationState = Animation.NONE

    private var currentImage: Bitmap? = null
    private var exitingImage: Bitmap? = null
    private var currentBackground: GradientDrawable? = null
    private var exitingBackground: GradientDrawable? = null

    /**
     * Public because ObjectAnimator sets these by property name through their setters, so renaming
     * them breaks the animators.
     */
    var imagePosition = 0f
    var bgPosition = 0f

    private var animateImage: ObjectAnimator? = null
    private var animateBg: ObjectAnimator? = null

    /**
     * CLEAR erases the pixels under the path instead of painting colour, which is how the corners
     * outside the circle become transparent.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private var maskPath = Path()

    init {
        SupercellId.sharedServices.localAssets.getDrawable(AvatarElements.ATLAS_ASSET_NAME) { avatarAtlas, _ -> setAtlas(avatarAtlas) }
        // Gives the view its own offscreen bitmap so the CLEAR mask erases only this view's pixels
        // and not whatever lies behind it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }


    /**
     * AT_MOST is clamped to between 1 and INTRINSIC_POINT_SIZE dp, so at density 2 an AT_MOST
     * limit of 1000 px measures as 320 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            MeasureSpec.AT_MOST -> MeasureSpec.getSize(widthMeasureSpec).toFloat().coerceIn(1f, INTRINSIC_POINT_SIZE.dp).roundToInt()
            else -> INTRINSIC_POINT_SIZE.dp.roundToInt()
        }
        val height = when (heightMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.AT_MOST -> MeasureSpec.getSize(heightMeasureSpec).toFloat().coerceIn(1f, INTRINSIC_POINT_SIZE.dp).roundToInt()
            else -> INTRINSIC_POINT_SIZE.dp.roundToInt()
        }

        // The view is always square; the width wins unless it is unconstrained
        val w = if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) width else height

        setMeasuredDimension(w, w)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilt on each size change. With EVEN_ODD, the area inside both the rectangle and the
        // circle counts twice and is left unfilled, so only the ring outside the circle is
        // cleared.
        maskPath = Path().apply {
            fillType = Path.FillType.EVEN_ODD
        }
        val hw = w / 2f
        val hh = h / 2f
        val r = max(hw, hh)
        // The rectangle spans from minus w to 2w so slid-out images beside the view are also
        // covered by the mask.
        maskPath.addRect(-w.toFloat(), 0f, (w * 2).toFloat(), h.toFloat(), Path.Direction.CCW)
        maskPath.addCircle(hw, hh, r, Path.Direction.CCW)
        // The animators exist only after the first size change; before that the setters' safe
        // calls start nothing.
        animateImage = ObjectAnimator.ofFloat(this, "imagePosition", -w.toFloat(), 0f).apply {
            interpolator = PathInterpolatorCompat.create(0.5f, 0f, 0.65f, 1f)
            duration = ANIMATION_DURATION
            addUpdateListener {
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                    // Ignore
                }

                // Ending or cancelling returns onDraw to its static path, which draws currentImage
                // alone.
                override fun onAnimationEnd(animation: Animator?) {
                    imageAnimationState = Animation.NONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                    imageAnimationState = Animation.NONE
                }

                override fun onAnimationStart(animation: Animator?) {
                    // Ignore
                }
            })
        }
        animateBg = ObjectAnimator.ofFloat(this, "bgPosition",-w.toFloat(), 0f).apply {
            interpolator = PathInterpolatorCompat.create(0.5f, 0f, 0.65f, 1f)
            duration = ANIMATION_DURATION
            addUpdateListener { invalidate() }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                    // Ignore
                }

                override fun onAnimationEnd(animation: Animator?) {
                    bgAnimationState = Animation.NONE
                    // The entering gradient is drawn as an oval while sliding, so it goes back to
                    // a rectangle once the slide stops.
                    currentBackground?.shape = GradientDrawable.RECTANGLE
                }

                override fun onAnimationCancel(animation: Animator?) {
                    bgAnimationState = Animation.NONE
                    currentBackground?.shape = GradientDrawable.RECTANGLE
                }

                override fun onAnimationStart(animation: Animator?) {
                    // Ignore
                }
            })
        }
    }

    private fun setAtlas(value: Drawable) {
        atlas = value
        if (avatarName.isNotEmpty()) {
            setAvatar(avatarName)
        }
    }

    fun setAvatar(avatarName: String, animate: Animation = Animation.NONE) {
        this.avatarName = avatarName
        atlas?.let { atlas ->
            val index = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)?.indexOf(avatarName) ?: -1

            if (animate != Animation.NONE) {
                // The animator starts before currentImage is replaced; that is harmless because
                // drawing happens on a later frame.
                exitingImage = currentImage
                imageAnimationState = animate
                animateImage?.start()
            }

            currentImage = DrawableUtil.getBitmapFromAtlas(atlas, index, 10, 90, 90)
            invalidate()
        }
    }


    fun setBackgroundGradient(startColor: Int, endColor: Int, animate: Animation = Animation.NONE) {
        if (animate != Animation.NONE) {
            exitingBackground = currentBackground
            bgAnimationState = animate
            animateBg?.start()
        }

        currentBackground = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor))
        invalidate()
    }

    /**
     * Clearing avatarName stops a later atlas delivery from overwriting this bitmap, and dropping
     * the background leaves only the image.
     */
    fun setAvatarBitmap(bitmap: Bitmap) {
        avatarName = ""
        currentImage = bitmap
        currentBackground = null
        invalidate()
    }

    fun setCustomImageUrl(imageUrl: String) {
        // The weak reference lets the view be collected while the request is pending; the result
        // is dropped in that case.
        val ref = WeakReference(this)
        NetworkUtil.getBitmap(imageUrl).successUi { bitmap ->
            val strongRef = ref.get() ?: return@successUi
            strongRef.setAvatarBitmap(bitmap)
        }
    }

    override fun onDraw(canvas_: Canvas?) {
        canvas_ ?: return
        super.onDraw(canvas_)

        val canvas = canvas_!!

        // Each rect is reset to the full clip here, so only the horizontal edges changed below
        // differ from the static layout.
        canvas.getClipBounds(canvasBounds)
        canvas.getClipBounds(currentImageBounds)
        canvas.getClipBounds(exitingImageBounds)
        canvas.getClipBounds(enteringBgBounds)

        currentBackground?.let { gradient ->
            if (bgAnimationState != Animation.NONE && bgPosition != 0f && exitingBackground != null) {
                if (bgAnimationState == Animation.FROM_LEFT) {
                    // bgPosition runs from minus the width to zero, so FROM_LEFT uses it directly
                    // and the other direction mirrors it to start at plus the width.
                    enteringBgBounds.left = bgPosition.toInt()
                    enteringBgBounds.right = enteringBgBounds.left + width
                } else {
                    enteringBgBounds.left = -bgPosition.toInt()
                    enteringBgBounds.right = enteringBgBounds.left + width
                }
                exitingBackground?.apply {
                    bounds = canvasBounds
                    draw(canvas)
                }
                gradient.apply {
                    bounds = enteringBgBounds
                    shape = GradientDrawable.OVAL
                    draw(canvas)
                }
                Log.d("#ENTER", "bounds ${enteringBgBounds.left}")
            } else {
                gradient.apply {
                    bounds = canvasBounds
                    draw(canvas)
                }
            }
        }

        currentImage?.apply {
            val exiting = exitingImage
            // With width 300 and imagePosition -150, FROM_LEFT puts the new image at -150..150 and
            // the old one at 150..450; the other direction gives 150..450 for the new image and
            // -150..150 for the old one.
            if (imageAnimationState != Animation.NONE && imagePosition != 0f && exiting != null) {
                if (imageAnimationState == Animation.FROM_LEFT) {
                    currentImageBounds.left = imagePosition.toInt()
                    currentImageBounds.right = currentImageBounds.left + this@AvatarEditView.width
                    exitingImageBounds.left = currentImageBounds.right
                    exitingImageBounds.right = exitingImageBounds.left + this@AvatarEditView.width
                } else {
                    currentImageBounds.left = -imagePosition.toInt()
                    currentImageBounds.right = currentImageBounds.left + this@AvatarEditView.width
                    exitingImageBounds.right = currentImageBounds.left
                    exitingImageBounds.left = exitingImageBounds.right - this@AvatarEditView.width
                }
                canvas.drawBitmap(this, null, currentImageBounds, null)
                canvas.drawBitmap(exiting, null, exitingImageBounds, null)
            } else {
                canvas.drawBitmap(this, null, canvasBounds, null)
            }
        }
        // Clear everything outside the circle
        maskPath.moveTo(0f, 0f)
        canvas.drawPath(maskPath, maskPaint)
    }

    companion object {
        /**
         * Size in dp used when the parent leaves the dimension unspecified and as the AT_MOST cap;
         * the duration is in milliseconds.
         */
        const val INTRINSIC_POINT_SIZE = 160
        const val ANIMATION_DURATION = 200L
    }
}
