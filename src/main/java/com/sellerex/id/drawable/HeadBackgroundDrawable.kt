/*
 * Draws an animated header background: a radial gradient, icons with shadows drifting diagonally
 * in two lanes, a white overlay and an optional cover image, all clipped to a path whose top
 * corners can be rounded. Three alpha values, each stored in its own Paint and faded by
 * ValueAnimators started on the UI thread, decide which layers show. The icon stream starts only
 * once bounds are set, lanes are sized, iconRainAnimating is true and at least one large icon, one
 * small icon and both shadows have loaded; each of these events calls internalStartAnimations to
 * retry. While the stream is visible, draw calls internalUpdate, which moves icons, launches new
 * ones when a lane's reserved time runs out and invalidates again, so frames keep coming.
 */
package com.sellerex.id.drawable

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSortOfATablet
import com.sellerex.id.ui.remoteassets.AssetLocation
import com.sellerex.id.util.dp
import com.sellerex.id.util.successUi
import java.lang.ref.WeakReference
import kotlin.math.PI
import kotlin.math.max
import kotlin.random.Random

class HeadBackgroundDrawable(private val mainActivity: MainActivity) : Drawable() {

    private val whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(mainActivity, R.color.white)
    }
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isDither = true
    }
    private val iconRainPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 0
        isDither = true
    }
    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 0
        isDither = true
    }
    private val clipPath = Path()

    /**
     * Fixed at construction: the tablet panel width on tablets, otherwise the shorter display
     * side; it sets the gradient radius in onBoundsChange.
     */
    private val smallerWidth = run {
        when {
            mainActivity.resources.isSortOfATablet() -> mainActivity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
            else -> {
                val dm = DisplayMetrics()
                val wm = mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.defaultDisplay.getMetrics(dm)
                Math.min(dm.widthPixels, dm.heightPixels)
            }
        }
    }

    /**
     * Area the lanes are sized for. It is lazy, so it is first computed when updateLaneSizes runs
     * from onBoundsChange. Mobile landscape uses the activity's icon-rain width and the display
     * height, tablets use the panel width, and other devices use the display width; the last two
     * use the icon-rain height.
     */
    private val maxSize: Rect by lazy {
        when {
            mainActivity.resources.isMobileLandscape() -> {
                val dm = DisplayMetrics()
                val wm = mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.defaultDisplay.getMetrics(dm)
                Rect(0, 0, mainActivity.maxIconRainWidth, dm.heightPixels)
            }
            mainActivity.resources.isSortOfATablet() -> {
                Rect(0, 0, mainActivity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width), mainActivity.maxIconRainHeight)
            }
            else -> {
                val dm = DisplayMetrics()
                val wm = mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.defaultDisplay.getMetrics(dm)
                Rect(0, 0, dm.widthPixels, mainActivity.maxIconRainHeight)
            }
        }
    }

    private var shouldDraw = false
    private var imageBitmap: Bitmap? = null
    private var imageScale = 1f
    private var imageTranslateX: Float = 0f
    private var imageTranslateY: Float = 0f
    private var paddingLeft: Int = 0
    private var paddingTop: Int = 0
    private var paddingRight: Int = 0
    private var paddingBottom: Int = 0

    /**
     * Setting true only asks to start, because internalStartAnimations still checks
     * canStartAnimating; setting false fades the stream out rather than removing icons at once.
     */
    var iconRainAnimating: Boolean = false
        set(value) {
            field = value
            if (value) {
                internalStartAnimations()
            } else {
                internalStopAnimations()
            }
        }

    private var lastLargeItemIndex = -1
    private var lastSmallItemIndex = -1
    private val largeIcons = mutableMapOf<String, Bitmap>()
    private val smallIcons = mutableMapOf<String, Bitmap>()
    private var largeShadow: Bitmap? = null
    private var smallShadow: Bitmap? = null
    private var animatedIcons = listOf<AnimatedIcon>()

    /**
     * Every icon duration is multiplied by this, so large icons take 30 to 33 seconds and small
     * icons 16 to 18 seconds.
     */
    private var timeMultiplier = 2f
    private var largeImageScale = 1f
    private var smallImageScale = 1f
    private var topLaneTop = 0f
    private var topLaneBottom = 0f
    /**
     * Milliseconds until the next icon may enter this lane; internalUpdate counts it down and
     * sends an icon once it reaches zero or below.
     */
    private var topLaneReservedTime: Long = 0
    private var bottomLaneTop = 0f
    private var bottomLaneBottom = 0f
    private var bottomLaneReservedTime: Long = 0
    private var laneHeight = 0f
    private var widthReceived = false
    private var lastTimeStamp: Long = 0
    private val outRectF = RectF()

    /**
     * Only the top two corners use this radius; rebuilding the path at once keeps clipping correct
     * without waiting for a bounds change.
     */
    var cornerRadius: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                updateClipPath(bounds)
                invalidateSelf()
            }
        }

    init {
        loadIcons()
    }

    /**
     * True shows the gradient by taking the white overlay's alpha to 0; false takes it to 255. If
     * the state is unchanged, a non-animated call still cancels any running fade and snaps the
     * alpha, but an animated call leaves a running fade alone.
     */
    fun setShowBlueGradient(value: Boolean, animateChange: Boolean) {
        val newAlpha = when(value) {
            true -> 0
            false -> 255
        }
        if (value == shouldDraw) {
            if (!animateChange) {
                whiteAlphaAnimator?.cancel()
                whiteAlphaAnimator = null
                whiteAlpha = newAlpha
            }
            return
        }
        shouldDraw = value
        whiteAlphaAnimator?.cancel()
        whiteAlphaAnimator = null
        if (!animateChange) {
            whiteAlpha = newAlpha
        } else {
            val animator = ValueAnimator.ofInt(whiteAlpha, newAlpha)
            animator.addUpdateListener {
                whiteAlpha = it.animatedValue as Int
            }
            // Animators are started via runOnUiThread so callers on other threads still start them
            // on the main thread.
            mainActivity.runOnUiThread {
                animator.start()
            }
            whiteAlphaAnimator = animator
        }
    }

    private var whiteAlphaAnimator: Animator? = null

    /**
     * A non-null bitmap replaces the current one at once and is rescaled to the bounds. A null
     * bitmap keeps the old image until its fade reaches 0, so it can fade out. If the alpha
     * already matches, nothing animates, so swapping one image for another with alpha at 255 is
     * instant.
     */
    private fun setImageBitmap(bitmap: Bitmap?, animateChange: Boolean) {
        val newAlpha = when(bitmap) {
            null -> 0
            else -> 255
        }

        if (bitmap != null) {
            imageBitmap = bitmap
            calculateImageValues(bounds)
        }
        imageAlphaAnimator?.cancel()
        imageAlphaAnimator = null

        if (imageAlpha == newAlpha) {
            return
        }

        if (!animateChange) {
            imageAlpha = newAlpha
        } else {
            val animator = ValueAnimator.ofInt(imageAlpha, newAlpha)
            // Fading in waits 175 ms before its 175 ms fade, while fading out starts at once.
            val delay = if (bitmap == null) 0L else 175L
            animator.startDelay = delay
            animator.duration = 175L
            animator.addUpdateListener {
                imageAlpha = it.animatedValue as Int
                if (imageAlpha == 0 && bitmap == null) {
                    imageBitmap = null
                }
            }
            mainActivity.runOnUiThread {
                animator.start()
            }
            imageAlphaAnimator = animator
        }
    }

    private var imageAlphaAnimator: Animator? = null
    private var imageCallback: ((Drawable, AssetLocation) -> Unit)? = null

    /**
     * A null key clears the pending callback, so a load still in flight is dropped by the identity
     * check below, and then hides the image.
     */
    fun setBackgroundImageSrcKey(srcKey: String?, animateChange: Boolean) {
        if (srcKey == null) {
            imageCallback = null
            setImageBitmap(null, animateChange)
            return
        }

        // The callback holds the drawable weakly, so a slow load does not keep it alive; if it has
        // been collected the result is dropped.
        val weakSelf = WeakReference(this)
        imageCallback = object : (Drawable, AssetLocation) -> Unit {
            override fun invoke(drawable: Drawable, assetLocation: AssetLocation) {
                val self = weakSelf.get() ?: return
                // Results of superseded requests are ignored
                if (this != self.imageCallback) {
                    return
                }
                // Results that are not BitmapDrawables are ignored and leave the current image in
                // place.
                val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return
                // An EXTERNAL asset location forces a fade even if the caller asked for none.
                self.setImageBitmap(bitmap, animateChange || assetLocation == AssetLocation.EXTERNAL)
            }
        }
        SupercellId.sharedServices.localAssets.getDrawable(srcKey, imageCallback!!)
    }

    /**
     * Needs only one loaded icon of each size, so the stream can start before every icon has
     * loaded; later loads just widen the random choice.
     */
    private val canStartAnimating: Boolean
        get() = iconRainAnimating &&
                widthReceived &&
                laneHeight > 0 &&
                largeIcons.isNotEmpty() &&
                smallIcons.isNotEmpty() &&
                largeShadow != null &&
                smallShadow != null

    /**
     * Each change fades the icon stream between alpha 77 and 0 from its current value, so quick
     * toggles fade from wherever the last fade stopped.
     */
    private var animationPlaying = false
        set(value) {
            if (value == field) {
                return
            }
            field = value
            val newAlpha = when {
                value -> 77
                else -> 0
            }
            iconRainAlphaAnimator?.cancel()
            iconRainAlphaAnimator = null
            val animator = ValueAnimator.ofInt(iconRainAlpha, newAlpha)
            animator.addUpdateListener {
                iconRainAlpha = it.animatedValue as Int
            }
            mainActivity.runOnUiThread {
                animator.start()
            }
            iconRainAlphaAnimator = animator
        }

    private var iconRainAlphaAnimator: Animator? = null
    /**
     * Reaching 0 drops all flying icons, so the next start begins with fresh first icons instead
     * of resuming old ones.
     */
    private var iconRainAlpha: Int
        get() = iconRainPaint.alpha
        set(value) {
            if (iconRainPaint.alpha == value) {
                return
            }
            iconRainPaint.alpha = value
            if (value == 0) {
                animatedIcons = listOf()
            }
            invalidateSelf()
        }

    private var imageAlpha: Int
        get() = imagePaint.alpha
        set(value) {
            if (imagePaint.alpha != value) {
                imagePaint.alpha = value
            }
            invalidateSelf()
        }

    private var whiteAlpha: Int
        get() = whitePaint.alpha
        set(value) {
            if (whitePaint.alpha != value) {
                whitePaint.alpha = value
            }
            invalidateSelf()
        }

    /**
     * Layers go gradient, icon shadows, icons, white overlay, image. All shadows are drawn before
     * any icon, so no shadow covers another icon. The gradient and icons are skipped once the
     * white overlay is fully opaque, which also halts internalUpdate and so freezes the stream.
     */
    override fun draw(canvas: Canvas) {
        if (whiteAlpha < 255) {
            canvas.drawPath(clipPath, gradientPaint)
            if (iconRainAlpha > 0) {
                canvas.save()
                canvas.clipPath(clipPath)
                // Under this rotation a drawing point (x, y) lands at screen x = (x + y) / sqrt2,
                // so the lanes run diagonally across the bounds.
                canvas.rotate(-45f)
                animatedIcons.forEach {
                    canvas.drawBitmap(it.shadowImage, null, it.shadowDst(canvas, outRectF), iconRainPaint)
                }
                animatedIcons.forEach {
                    canvas.drawBitmap(it.image, null, it.dst(canvas, outRectF), iconRainPaint)
                }
                canvas.restore()
                // Advancing here ties the animation to frames: internalUpdate invalidates, which
                // triggers the next draw.
                internalUpdate()
            }
        }
        if (whiteAlpha > 0) {
            canvas.drawPath(clipPath, whitePaint)
        }
        val imageBitmap = imageBitmap
        if (imageBitmap != null && imageAlpha > 0) {
            canvas.save()
            canvas.clipPath(clipPath)
            canvas.translate(imageTranslateX, imageTranslateY)
            canvas.scale(imageScale, imageScale)
            canvas.drawBitmap(imageBitmap, 0f, 0f, imagePaint)
            canvas.restore()
        }
    }

    override fun setAlpha(alpha: Int) {
        // do nothing
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // do nothing
    }

    /**
     * Reports OPAQUE whatever the current alphas are.
     */
    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    override fun onBoundsChange(bounds: Rect?) {
        bounds ?: return
        // Gradient centred on the bottom-left corner with radius 1.25 times smallerWidth; stops
        // beyond it are clamped to the last colour.
        gradientPaint.shader = RadialGradient(
                0f,
                bounds.height().toFloat(),
                smallerWidth.toFloat() * 1.25f,
                colors,
                stops,
                Shader.TileMode.CLAMP)
        updateClipPath(bounds)

        // Marks that bounds have arrived, which canStartAnimating requires; start is attempted
        // again after updateLaneSizes sets laneHeight.
        widthReceived = true
        internalStartAnimations()
        updateLaneSizes()
        calculateImageValues(bounds)
    }

    /**
     * Padding only shifts and scales the cover image; unchanged values skip the recalculation.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (left == paddingLeft && top == paddingTop && right == paddingRight && bottom == paddingBottom) {
            return
        }

        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
        calculateImageValues(bounds)
    }

    private fun updateClipPath(bounds: Rect) {
        clipPath.reset()
        if (cornerRadius > 0f) {
            // Android reads the eight radii as x and y pairs for top-left, top-right,
            // bottom-right, bottom-left, so the first four values round only the top corners.
            clipPath.addRoundRect(
                RectF(bounds),
                FloatArray(8) { i: Int -> if (i < 4) cornerRadius else 0f },
                Path.Direction.CW
            )
        } else {
            clipPath.addRect(RectF(bounds), Path.Direction.CW)
        }
    }

    /**
     * Scales the image to cover the bounds and shifts its centre by half the padding difference.
     * The padded size works out to the bound size plus the absolute padding difference. Example:
     * bounds 400x200, left padding 40, right 0, bitmap 220x100: padded width 440, width scale 2,
     * height scale 2, scale 2, translateX (400 - 440 + 40) / 2 = 0.
     */
    private fun calculateImageValues(bounds: Rect) {
        val bitmap = imageBitmap ?: return

        val boundsWidth = bounds.width().toFloat()
        val boundsHeight = bounds.height().toFloat()
        val width = bitmap.width
        val height = bitmap.height
        val widthFromPadding = boundsWidth - paddingLeft - paddingRight + 2 * Math.max(paddingLeft, paddingRight)
        val heightFromPadding = boundsHeight - paddingTop - paddingBottom + 2 * Math.max(paddingTop, paddingBottom)
        val widthScale = widthFromPadding / width
        val heightScale = heightFromPadding / height
        val scale = Math.max(
                widthScale,
                heightScale
        )
        imageScale = scale
        imageTranslateX = (boundsWidth - width * scale + paddingLeft - paddingRight) * 0.5f
        imageTranslateY = (boundsHeight - height * scale + paddingTop - paddingBottom) * 0.5f
    }

    /**
     * Every load result is delivered through successUi and retries the start, so the stream begins
     * as soon as the last required kind of asset arrives, whatever the order.
     */
    private fun loadIcons() {
        val localAssets = SupercellId.sharedServices.localAssets
        largeIconsToLoad.forEach { iconName ->
            successUi(localAssets.getBitmap(iconName)) {
                largeIcons.put(iconName, it)
                internalStartAnimations()
            }
        }
        smallIconsToLoad.forEach { iconName ->
            successUi(localAssets.getBitmap(iconName)) {
                smallIcons.put(iconName, it)
                internalStartAnimations()
            }
        }
        successUi(localAssets.getBitmap(largeShadowToLoad)) { shadow ->
            largeShadow = shadow
            internalStartAnimations()
        }
        successUi(localAssets.getBitmap(smallShadowToLoad)) { shadow ->
            smallShadow = shadow
            internalStartAnimations()
        }
    }

    /**
     * Large icons are scaled to 90% of the lane height unless their height is already between 85%
     * and 90%, clamped to 0.01 to 2, and small icons use half that scale. Example: lane height
     * 100, icon height 200 gives 90 / 200 = 0.45 and a small scale of 0.225. Only the first large
     * icon's height is measured.
     */
    private fun internalStartAnimations() {
        if (!animationPlaying && canStartAnimating) {
            animationPlaying = true
            largeIcons.values.firstOrNull()?.let {
                val iconHeight = it.height.toFloat()
                if (iconHeight > laneHeight * 0.9f || iconHeight < (laneHeight * 0.85f)) {
                    val heightScale = (laneHeight * 0.9f) / iconHeight
                    largeImageScale = if (heightScale < 0.01f) {
                        0.01f
                    } else if (heightScale > 2f) {
                        2f
                    } else {
                        heightScale
                    }
                    smallImageScale = largeImageScale / 2
                }
            }

            sendFirstIcons()
            lastTimeStamp = System.currentTimeMillis()
        }
    }

    private fun internalStopAnimations() {
        animationPlaying = false
    }

    /**
     * Time is measured in wall-clock milliseconds between draws, so a long gap between frames
     * moves icons and reserved times forward in one step.
     */
    private fun internalUpdate() {
        val currentTimeStamp = System.currentTimeMillis()
        val deltaMs = currentTimeStamp - lastTimeStamp
        lastTimeStamp = currentTimeStamp

        animatedIcons.forEach {
            it.update(deltaMs)
        }
        animatedIcons = animatedIcons.filter { !it.complete }

        if (topLaneReservedTime > 0) {
            topLaneReservedTime -= deltaMs
            // Every sendIcon sets its lane's reserved time to at least 1 ms, so each lane keeps
            // sending icons one after another once it has started.
            if (topLaneReservedTime <= 0) {
                sendIcon(true)
            }
        }
        if (bottomLaneReservedTime > 0) {
            bottomLaneReservedTime -= deltaMs
            if (bottomLaneReservedTime <= 0) {
                sendIcon(false)
            }
        }

        invalidateSelf()
    }

    // Lanes run along the canvas rotated by 45 degrees
    private fun updateLaneSizes() {
        val boundsWidth = maxSize.width().toFloat()
        val boundsHeight = maxSize.height().toFloat()
        val diff = Math.sqrt((boundsWidth * boundsWidth + boundsHeight * boundsHeight).toDouble()).toFloat()
        val rotationAngle = PI.toFloat() * 0.25f
        val angle = Math.atan((boundsHeight / boundsWidth).toDouble()).toFloat() - rotationAngle
        val laneThickness = diff * Math.cos(angle.toDouble()).toFloat()
        val unrotated = 1f / sqrt2
        topLaneTop = unrotated * (10.dp)
        topLaneBottom = 0.5f * laneThickness - unrotated * (15.dp)
        bottomLaneTop = 0.5f * laneThickness + unrotated * (15.dp)
        bottomLaneBottom = laneThickness - unrotated * (10.dp)
        laneHeight = 0.5f * laneThickness - unrotated * (25.dp)
        internalStartAnimations()
    }

    /**
     * The first icons start partway along their paths, large at half and small at 30%, so the
     * stream already looks full. The large one asks for the game-named icon; if no loaded large
     * icon has that name, a random one is used.
     */
    private fun sendFirstIcons() {
        val localGame = SupercellId.sharedServices.configuration.game
        sendLargeIcon(false, 0.5f, "AppIcon_${localGame}.png")
        sendSmallIcon(true, 0.3f)
    }

    /**
     * While at least one large icon is in flight, there is a two-in-three chance of a small icon;
     * otherwise a large one is sent.
     */
    private fun sendIcon(topLane: Boolean) {
        val largeIconsCount = animatedIcons.count { it.large }

        if (largeIconsCount >= 1 && Random.nextInt(3) != 0) {
            sendSmallIcon(topLane)
        } else {
            sendLargeIcon(topLane)
        }
    }

    /**
     * Returns the icon centre's offset inside the lane. If the half height h fits twice, the
     * centre is uniform in [h, laneHeight - h]; for lane 100 and h 20 that is 20 + 60 * random.
     * Otherwise the icon is centred.
     */
    private fun randomLaneYPositionForImage(bitmap: Bitmap, large: Boolean): Float {
        val realImageHeight = (if (large) largeImageScale else smallImageScale) * 0.5f * bitmap.height
        return if (realImageHeight < (laneHeight - realImageHeight)) {
            realImageHeight + (laneHeight - 2 * realImageHeight) * Random.nextFloat()
        } else {
            laneHeight * 0.5f
        }
    }

    private fun sendLargeIcon(topLane: Boolean, animationPosition: Float = 0f, imageName: String? = null) {
        // Up to 100 draws try to avoid repeating the last index; with a single icon the loop runs
        // out and repeats it.
        val bitmap = imageName?.let { largeIcons[it] } ?: run {
            var randomIndex = lastLargeItemIndex
            val availableIndices = largeIcons.size
            var i = 100
            while (randomIndex == lastLargeItemIndex && i > 0) {
                randomIndex = Random.nextInt(availableIndices)
                i--
            }
            lastLargeItemIndex = randomIndex
            largeIcons.values.toList()[randomIndex]
        }
        sendIcon(bitmap, large = true, topLane = topLane, animationPosition = animationPosition)
    }

    private fun sendSmallIcon(topLane: Boolean, animationPosition: Float = 0f) {
        var randomIndex = lastSmallItemIndex
        val availableIndices = smallIcons.size
        var i = 100
        while (randomIndex == lastSmallItemIndex && i > 0) {
            randomIndex = Random.nextInt(availableIndices)
            i--
        }
        lastSmallItemIndex = randomIndex
        val bitmap = smallIcons.values.toList()[randomIndex]
        sendIcon(bitmap, large = false, topLane = topLane, animationPosition = animationPosition)
    }

    /**
     * The start x of -y - (w + h) / 2 places the icon just past the left screen edge, which in the
     * rotated frame is x = -y. The path length of sqrt2 times the width plus icon width, plus icon
     * height, carries it past the right side.
     */
    private fun sendIcon(bitmap: Bitmap, large: Boolean, topLane: Boolean, animationPosition: Float) {
        val shadow = (if (large) largeShadow else smallShadow)!!
        val imageScale = if (large) largeImageScale else smallImageScale
        val imageWidth = max(bitmap.width, shadow.width) * imageScale
        val imageHeight = max(bitmap.height, shadow.height) * imageScale
        val laneYPosition = (if (topLane) topLaneTop else bottomLaneTop) + randomLaneYPositionForImage(bitmap, large)
        val laneLength = sqrt2 * (maxSize.width() + imageWidth) + imageHeight
        val laneStartXPosition = -laneYPosition - (imageWidth + imageHeight) * 0.5f
        val laneEndXPosition = laneStartXPosition + laneLength

        val base: Float
        val random: Float

        if (large) {
            base = 15f
            random = Random.nextFloat() * 1.5f
        } else {
            base = 8f
            random = 1f * Random.nextFloat()
        }
        val animationDuration = (1000 * (base + random) * timeMultiplier).toLong()
        val reserveFraction = (if (large) 0.6f else 0.4f)
        // The lane stays reserved for the given fraction of this icon's duration, less the portion
        // already skipped, at least 1 ms. The first large icon at 0.5 reserves 0.6 - 0.5 = 0.1 of
        // about 30 seconds, roughly 3 seconds.
        val reservedTime = max(1f, animationDuration * (reserveFraction - animationPosition)).toLong()

        if (topLane) {
            topLaneReservedTime = reservedTime
        } else {
            bottomLaneReservedTime = reservedTime
        }

        // The shadow offset is 50 dp for large and 30 dp for small icons, scaled with the icon.
        val maxDistance = if (large)
            50.dp.toFloat()
        else
            30.dp.toFloat()

        animatedIcons += AnimatedIcon(
                image = bitmap,
                large = large,
                shadowImage = shadow,
                shadowOffset = maxDistance * imageScale,
                scale = imageScale,
                startX = laneStartXPosition,
                endX = laneEndXPosition,
                y = laneYPosition,
                duration = animationDuration,
                animationPosition = animationPosition
        )
    }

    companion object {
        private const val largeShadowToLoad = "AppIcon_shadow.png"
        private val largeIconsToLoad = listOf(
                "AppIcon_scroll.png",
                "AppIcon_reef.png",
                "AppIcon_magic.png",
                "AppIcon_soil.png",
                "AppIcon_laser.png"
        )
        private const val smallShadowToLoad = "small_icon_shadow.png"
        private val smallIconsToLoad = listOf(
                "small_icon_1.png",
                "small_icon_2.png",
                "small_icon_3.png",
                "small_icon_4.png"
        )
        /**
         * Used to convert distances between the rotated lane frame and screen axes.
         */
        private val sqrt2 = Math.sqrt(2.0).toFloat()

        private val colors = intArrayOf(
                Color.parseColor("#5BC5E8"),
                Color.parseColor("#3780BD"),
                Color.parseColor("#103A8B"),
                Color.parseColor("#021847")
        )

        /**
         * Positions of the four gradient colours along the radius, from the centre at 0 to the
         * edge at 1.
         */
        private val stops = floatArrayOf(
                0f,
                0.222f,
                0.557f,
                1f
        )
    }
}
