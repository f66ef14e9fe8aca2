/*
 * Shows a picked image behind a fixed hole view, lets the user pinch-zoom and drag it, and on
 * confirm turns the part under the hole into a 512x512 bitmap. The image Uri comes from the back
 * stack entry and is decoded off the main thread into a drawable. Its intrinsic bounds become
 * drawableRect. setImageInitialPosition fits the image to cover the hole and records initialScale
 * and initialRect. Gestures edit savedMatrix, and the touch listener clamps it and copies it into
 * matrix. getCroppedImage maps the hole back into bitmap pixels. Fitting needs both the decoded
 * drawable and a laid-out hole, so it is started both from the hole's layout listener and after
 * decoding, whichever happens last.
 */
package com.sellerex.id.ui.customprofileimage

import android.graphics.Matrix
import android.view.View
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.NoneNavigationFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.ingameForcedView
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.InsetUpdater
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.dp
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.setInsetUpdater
import com.sellerex.id.util.setPaddingInsetUpdater
import kotlinx.android.synthetic.main.fragment_profile_image_crop.*
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Midpoint of the view's horizontal bounds, in its parent's coordinates.
 */
private fun View.centerX() = left + (right - left) * 0.5f
private fun View.centerY() = top + (bottom - top) * 0.5f
/**
 * Reads all nine matrix entries into a new array.
 */
private fun Matrix.getValues(): FloatArray = FloatArray(9).also { getValues(it) }
private fun FloatArray.getX(): Float = this[Matrix.MTRANS_X]
private fun FloatArray.getY(): Float = this[Matrix.MTRANS_Y]
/**
 * Only the x scale is read. This is the whole scale because the matrix only gets uniform scales
 * (postScale with equal factors, setRectToRect with CENTER) and translations.
 */
private fun FloatArray.getScale(): Float = this[Matrix.MSCALE_X]

internal class ProfileImageCropFragment : BaseFragment() {
    /**
     * Carries the picked image Uri to this fragment and is parcelable, so it survives being saved.
     */
    internal class BackStackEntry(
        val selectedImage: Uri?
    ) : BackStack.Entry(), KParcelable {

        /**
         * Must read exactly what writeToParcel writes, which is one Uri.
         */
        constructor(parcel: Parcel) : this(Uri.CREATOR.createFromParcel(parcel))

        override val isFullWidthOnTablet: Boolean = true
        override val slideOnEnter: Boolean = true
        override val bodyFragmentClass: Class<out BaseFragment> =
            ProfileImageCropFragment::class.java

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return NoneNavigationFragment::class.java
        }

        /**
         * The blue head gradient is shown only outside mobile landscape and when the in-game
         * forced view is off.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape && !mainActivity.ingameForcedView
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return NoneHeadFragment::class.java
        }

        /**
         * The head gets zero width whatever the content area and insets are, matching the None
         * head fragment.
         */
        override fun headWidth(
            mainActivity: MainActivity,
            contentAreaWidth: Int,
            startInset: Int,
            endInset: Int
        ): Int {
            return 0
        }

        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            Uri.writeToParcel(dest, selectedImage)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object :
                Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry =
                    BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The matrix currently applied to crop_image. savedMatrix is the scratch copy that gestures
     * and clamping edit before it is copied back here.
     */
    internal var matrix = Matrix()
    internal var savedMatrix = Matrix()
    /**
     * Intrinsic bounds of the decoded drawable. It stays null until decoding succeeds, and until
     * then clamping, fitting and cropping do nothing.
     */
    private var drawableRect: RectF? = null
    /**
     * The scale of the fitted starting position. Zooming is kept between this value and six times
     * it.
     */
    private var initialScale: Float? = null
    /**
     * The on-screen rect the image filled at its starting position. getCroppedImage needs it as
     * the reference placement.
     */
    private var initialRect: RectF? = null
    /**
     * Lazy because it needs a context, so it is built on the first touch.
     */
    private val pinchGestureDetector: ScaleGestureDetector by lazy {
        ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {

                // Each pinch starts from the currently applied matrix.
                override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                    savedMatrix.set(matrix)
                    return true
                }

                override fun onScale(detector: ScaleGestureDetector?): Boolean {

                    if (detector == null) {
                        return false
                    }

                    // With initialScale 0.5 the allowed range is 0.5 to 3.0. A saved scale of 2.8
                    // with factor 1.2 gives 3.36, so the step is skipped. It still returns true,
                    // so the detector drops that factor instead of carrying it forward. Before
                    // fitting, it returns false, and the detector keeps accumulating the factor.
                    initialScale?.let { scale ->
                        val newScale =
                            savedMatrix
                                .getValues()
                                .getScale() * detector.scaleFactor
                        if (newScale in scale..scale * 6) {
                            savedMatrix.postScale(
                                detector.scaleFactor,
                                detector.scaleFactor,
                                detector.focusX,
                                detector.focusY
                            )
                        }
                        // Only updates the field. The view receives it later, in the touch
                        // listener.
                        matrix.set(savedMatrix)
                        return true
                    }
                    return false
                }
            })
    }
    private val panGestureDetector: GestureDetector by lazy {
        GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                // Each drag starts from the currently applied matrix.
                override fun onDown(e: MotionEvent?): Boolean {
                    savedMatrix.set(matrix)
                    return true
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // The scroll distance is the previous position minus the current one, so it is
                    // negated to move the image with the finger. A 10px move to the right gives
                    // distanceX -10, which translates by +10.
                    savedMatrix.postTranslate(-distanceX, -distanceY)
                    matrix.set(savedMatrix)
                    return true
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_image_crop, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an entry or a Uri, no listeners are wired and no image is loaded.
        backStackEntry<BackStackEntry>()?.let { backStackEntry ->

            backStackEntry.selectedImage?.let { selectedImage ->

                crop_view.setOnTouchListener { view, event ->

                    pinchGestureDetector.onTouchEvent(event)
                    // Both detectors see every event, so a pinch and a drag can act on the same
                    // event.
                    panGestureDetector.onTouchEvent(event)

                    // Keep the image covering the whole hole
                    drawableRect?.let { drawableRect ->
                        savedMatrix.set(matrix)

                        // Read once, so all four checks use the position from before any
                        // correction.
                        val values: FloatArray = savedMatrix.getValues()

                        // If the image's left edge has moved right of the hole, it is pulled back.
                        // For example, x 120 with hole.x 100 translates by -20.
                        if (values.getX() > hole.x) {
                            savedMatrix.postTranslate(-(values.getX() - hole.x), 0f)
                        }

                        if (values.getY() > hole.y) {
                            savedMatrix.postTranslate(0f, -(values.getY() - hole.y))
                        }

                        // If the scaled right edge falls short of the hole's right edge, the image
                        // is shifted right. For example, x -300, width 1000, scale 0.6 and a hole
                        // from 100 to 600 give a right edge of 300, so it shifts by +300.
                        if (values.getX() + drawableRect.width() * values.getScale() < hole.x + hole.width) {
                            savedMatrix.postTranslate(hole.x + hole.width - (values.getX() + drawableRect.width() * values.getScale()),
                                0f)
                        }

                        if (values.getY() + drawableRect.height() * values.getScale() < hole.y + hole.height) {
                            savedMatrix.postTranslate(0f,
                                hole.y + hole.height - (values.getY() + drawableRect.height() * values.getScale()))
                        }

                        matrix.set(savedMatrix)

                        // This is the only place gesture changes reach the view.
                        crop_image.imageMatrix = matrix
                    }

                    // Consumes every event so the detectors receive whole gestures.
                    true
                }

                hole.background = PathDrawable.newHole(requireContext())

                // ImageView uses imageMatrix only with the MATRIX scale type.
                crop_image.scaleType = ImageView.ScaleType.MATRIX

                // Runs on every layout change of the hole, so it refits the image and discards any
                // zoom or pan.
                hole.addOnLayoutChangeListener { view: View, i: Int, i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int, i7: Int ->
                    setImageInitialPosition()
                }

                // Opening and decoding the stream happen off the main thread. All view and field
                // updates are posted back to the main thread.
                AsyncTask.execute {

                    // The last path segment is passed as the source name for the decoded drawable.
                    val contentType = selectedImage.lastPathSegment

                    // Any failure to open the Uri becomes null, which leads to leaving the screen
                    // below.
                    val inputStream = try {
                        requireContext().contentResolver.openInputStream(selectedImage)
                    } catch (e: Exception) {
                        null
                    }

                    // use closes the stream whether or not decoding succeeds.
                    val drawable = inputStream?.use { Drawable.createFromStream(it, contentType) }

                    runInMainThread {

                        if (drawable == null) {
                            getMainActivity()?.backAction()
                            return@runInMainThread
                        }

                        drawableRect = RectF(
                            0f,
                            0f,
                            drawable.intrinsicWidth.toFloat(),
                            drawable.intrinsicHeight.toFloat()
                        )

                        // If the hole was laid out before decoding finished, its layout listener
                        // already ran while drawableRect was null, so fitting is done here.
                        // Otherwise the listener will do it.
                        if (ViewCompat.isLaidOut(hole)) {
                            setImageInitialPosition()
                        }

                        crop_image.setImageDrawable(drawable)
                    }
                }

                cancel_button.setOnClickListener {

                    SupercellId.sharedServices.analytics.trackEvent(
                        "Profile Picture Crop",
                        "click",
                        "Cancel"
                    )

                    getMainActivity()?.backAction()
                }

                confirm_button.setOnClickListener {

                    SupercellId.sharedServices.analytics.trackEvent(
                        "Profile Picture Crop",
                        "click",
                        "Confirm"
                    )

                    // If nothing can be cropped, the screen stays open and nothing else happens.
                    getCroppedImage()?.let { img ->
                        getMainActivity()?.imageCropped(img)
                        getMainActivity()?.backAction()
                    }
                }

                title.setPaddingInsetUpdater(1, false, insetParent = R.id.body)

                button_container.setPaddingInsetUpdater(2, false, insetParent = R.id.body)

                // The hole keeps 64dp plus the system inset from the top and bottom, and 16dp from
                // each side.
                hole.setInsetUpdater(object : InsetUpdater() {
                    override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
                        (hole.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                            this.bottomMargin =
                                systemWindowInsets.bottom + (64.dp).roundToInt()
                            this.topMargin = systemWindowInsets.top + (64.dp).roundToInt()
                            this.leftMargin = (16.dp).roundToInt()
                            this.rightMargin = (16.dp).roundToInt()
                        }
                    }
                })
            }
        }
    }

    /**
     * Builds a rect centred on the hole with the image's aspect ratio that covers the hole, and
     * maps the image into it. For a 500x500 hole and a 1000x2000 image (aspect 0.5 < 1), `width`
     * is 500/0.5 = 1000 and becomes the rect's vertical extent, giving 500x1000 with 250
     * overhanging above and below. A 2000x1000 image takes the else branch and gives a 1000x500
     * rect.
     */
    internal fun setImageInitialPosition() {
        drawableRect?.let { drawableRect ->

            val rect = if (drawableRect.width() / drawableRect.height() < (hole.width.toFloat() / hole.height.toFloat())) {
                val width = max(
                    hole.width,
                    hole.height
                ) / (drawableRect.width() / drawableRect.height())

                RectF(
                    hole.left.toFloat(),
                    hole.top - (width - hole.height) / 2f,
                    hole.right.toFloat(),
                    hole.bottom + (width - hole.height) / 2f
                )
            } else {

                val height = max(
                    hole.width,
                    hole.height
                ) * (drawableRect.width() / drawableRect.height())

                RectF(
                    hole.left - (height - hole.width) / 2f,
                    hole.top.toFloat(),
                    hole.right + (height - hole.width) / 2f,
                    hole.bottom.toFloat()
                )
            }

            // CENTER keeps the aspect ratio, so the resulting scale is uniform. In the example it
            // is 0.5.
            savedMatrix.setRectToRect(drawableRect, rect, Matrix.ScaleToFit.CENTER)

            // This becomes the zoom floor, so the image can never shrink below covering the hole.
            initialScale = savedMatrix.getValues().getScale()

            matrix.set(savedMatrix)

            crop_image.imageMatrix = matrix

            initialRect = rect
        }
    }

    /**
     * Works out where the hole lies in bitmap pixels by comparing the current placement with the
     * starting one, then crops, scales to 512x512 and draws the result on a solid background. It
     * returns null when there is no drawable or fitting has not run.
     */
    private fun getCroppedImage(): Bitmap? {
        val drawable = crop_image.drawable ?: return null
        val source = drawable.toBitmap()
        val bitmap = source.copy(source.config, false)

        return drawableRect?.let { drawableRect ->

            initialRect?.let { initialRect ->

                val sourceRect = RectF(drawableRect)
                // Gives the image's current on-screen rect.
                crop_image.imageMatrix.mapRect(sourceRect)

                // Both rects are moved into coordinates centred on the hole. initialRect is
                // centred on the hole, so its corners become plus or minus half its size.
                sourceRect.offset(-hole.centerX(), -hole.centerY())

                val destRect = RectF(initialRect)
                destRect.offset(-hole.centerX(), -hole.centerY())

                val mapping = Matrix()
                // Maps the starting placement onto the current one, so the starting corners map to
                // the current image corners relative to the hole centre.
                mapping.setRectToRect(destRect, sourceRect, Matrix.ScaleToFit.CENTER)

                val topLeft = floatArrayOf(
                    initialRect.width() * -0.5f,
                    initialRect.height() * -0.5f
                )
                mapping.mapPoints(topLeft)

                val bottomRight = floatArrayOf(
                    initialRect.width() * 0.5f,
                    initialRect.height() * 0.5f
                )
                mapping.mapPoints(bottomRight)

                // Bitmap pixels per screen pixel. In the fitting example, the 1000x2000 bitmap is
                // shown at 500x1000, which gives 2.
                val scale = min(
                    bitmap.width / (bottomRight[0] - topLeft[0]),
                    bitmap.height / (bottomRight[1] - topLeft[1])
                )

                val holeWidth = hole.width.toFloat()
                // The hole's left edge relative to its centre. It is also used for the top edge,
                // so the crop is a square of the hole's width.
                val holeStart = -0.5f * holeWidth

                // Offsets of the hole's edges inside the image, in bitmap pixels, clamped at 0. In
                // the example, left is (-250 - -250)*2 = 0 and top is (-250 - -500)*2 = 500, with
                // size 1000, which is the centre square.
                val left = max(
                    0,
                    floor((holeStart - topLeft[0]) * scale).roundToInt()
                )

                val top = max(
                    0,
                    floor((holeStart - topLeft[1]) * scale).roundToInt()
                )

                val size = floor(holeWidth * scale).roundToInt()

                val cropped =
                    Bitmap.createBitmap(bitmap, left, top, size, size)

                // The output size is always 512x512, with filtering.
                val resized =
                    Bitmap.createScaledBitmap(cropped, 512, 512, true)

                // Drawing onto a bitmap first filled with the gray91 colour gives transparent
                // pixels that colour.
                val avatar = Bitmap.createBitmap(
                    resized.width,
                    resized.height,
                    resized.config
                )
                avatar.eraseColor(ContextCompat.getColor(requireContext(),
                    R.color.gray91))
                val avatarCanvas = Canvas(avatar)
                avatarCanvas.drawBitmap(resized, 0f, 0f, null)
                // The intermediate bitmaps are recycled, and only avatar is returned.
                cropped.recycle()
                resized.recycle()
                avatar
            }
        }
    }

    /**
     * Only logs the back click and returns false.
     */
    override fun handleBackAction(): Boolean {
        SupercellId.sharedServices.analytics.trackEvent(
            "Profile Picture Crop",
            "click",
            "Back"
        )
        return false
    }
}
