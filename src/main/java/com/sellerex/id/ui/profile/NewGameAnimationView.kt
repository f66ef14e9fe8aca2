/*
 * Plays a MediaPlayer video through OpenGL ES 2.0 as a transparent overlay and animates a game
 * icon with it. Video frames reach the GL thread through a SurfaceTexture bound to an external
 * texture, and the fragment shader derives alpha from each pixel's colour. During the first 800 ms
 * of playback the video quad grows from the on-screen ID logo rect until it covers the whole
 * surface. After 1600 ms the icon loaded from AppIcon_<game>.png is drawn at a fixed spot, and
 * once the owner reports the video complete it spins into the game logo rect over another 800 ms.
 * Callers set both rects in screen pixels, await videoReady, call onVideoComplete when playback
 * ends and then await animationComplete, which completes exceptionally if a GL step throws.
 */
package com.sellerex.id.ui.profile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.util.Log
import android.view.Surface
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.bezierEaseInOutStrong
import com.sellerex.id.util.getFrameOnScreen
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.task
import kotlinx.coroutines.CompletableDeferred
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.tan

/**
 * Owns the VideoRender and converts between the view and the renderer: it turns logo rects in
 * screen pixels into fractions of this view's size, and it forwards the renderer's callbacks into
 * the two deferreds.
 */
@SuppressLint("ViewConstructor")
class NewGameAnimationView(context: Context, mediaPlayer: MediaPlayer, game: String) : GLSurfaceView(context) {

    /**
     * Completed when the first video frame is latched into the texture on the GL thread, not when
     * playback is merely prepared.
     */
    val videoReady = CompletableDeferred<Unit>()
    /**
     * Completed once the out animation has run its full length after onVideoComplete, or completed
     * exceptionally by the renderer's first error; CompletableDeferred ignores any later
     * completion.
     */
    val animationComplete = CompletableDeferred<Unit>()
    /**
     * Screen-pixel rect the video starts from. The setter recomputes only on a real change, and
     * before layout the recomputation is skipped until onSizeChanged repeats it.
     */
    var idLogoFrameOnScreen: Rect = Rect()
        set(value) {
            if (field != value) {
                field = value
                updateIdLogoRect(width, height)
            }
        }

    /**
     * Screen-pixel rect the game icon ends in, handled the same way as idLogoFrameOnScreen.
     */
    var gameLogoFrameOnScreen: Rect = Rect()
        set(value) {
            if (field != value) {
                field = value
                updateGameLogoRect(width, height)
            }
        }

    /**
     * The icon file name is built from the game name, so game "abc" loads AppIcon_abc.png.
     */
    private val renderer = VideoRender(mediaPlayer, "AppIcon_$game.png")

    init {
        // Runs on the MediaPlayer's callback thread. A zero dimension falls back to an aspect of
        // 1, so updateScale never divides by zero.
        mediaPlayer.setOnVideoSizeChangedListener { _, width, height ->
            Log.d(TAG, "video size changed ${width}x${height}")
            renderer.videoAR = if (width > 0 && height > 0) width.toFloat() / height.toFloat() else 1f
        }

        // This callback and the two below are invoked from onDrawFrame, so the deferreds are
        // completed on the GL thread.
        renderer.idLogoVideo.onVideoReady = {
            Log.d(TAG, "video ready")
            videoReady.complete(Unit)
        }

        renderer.onAnimationComplete = {
            Log.d(TAG, "animation complete")
            animationComplete.complete(Unit)
        }

        renderer.onError = { e ->
            Log.e(TAG, "error: ${e.message}", e)
            animationComplete.completeExceptionally(e)
        }

        // GLSurfaceView needs the client version and config chooser before setRenderer, which
        // starts the GL thread. The 8-bit alpha channel with no depth or stencil buffer, the
        // RGBA_8888 holder format and top Z-order let transparent pixels show the window beneath.
        setEGLContextClientVersion(2)
        setZOrderOnTop(true)
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        holder.setFormat(PixelFormat.RGBA_8888)
        setRenderer(renderer)
        // A clickable view consumes touches, so views beneath the overlay do not receive them
        // while it is shown.
        isClickable = true
    }

    /**
     * The owner must call this when playback ends; it starts the out animation from the current
     * extrapolated video position.
     */
    fun onVideoComplete() {
        renderer.onVideoComplete()
    }

    /**
     * Both normalized rects are fractions of the view size, so both must be re-derived whenever
     * the size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateIdLogoRect(w, h)
        updateGameLogoRect(w, h)
    }

    /**
     * Subtracts the view's on-screen origin, then divides by the view size. For example, a
     * 1080x1920 view at (0,200) with a logo at (390,600,690,900) gives (0.361, 0.208, 0.639,
     * 0.365).
     */
    private fun updateIdLogoRect(w: Int, h: Int) {
        // A zero size before layout would divide by zero, so the update waits for onSizeChanged.
        if (w > 0 && h > 0) {
            val frameOnScreen = getFrameOnScreen()
            val left = idLogoFrameOnScreen.left - frameOnScreen.left
            val top = idLogoFrameOnScreen.top - frameOnScreen.top
            val right = left + idLogoFrameOnScreen.width()
            val bottom = top + idLogoFrameOnScreen.height()
            val n = RectF(
                left / w.toFloat(), top / h.toFloat(),
                right / w.toFloat(), bottom / h.toFloat()
            )
            Log.d(TAG, "updateIdLogoRect ${w}x${h} id logo $idLogoFrameOnScreen -> $n")
            renderer.idLogoRect = n
        }
    }

    /**
     * Same conversion as updateIdLogoRect, applied to the rect the game icon finishes in.
     */
    private fun updateGameLogoRect(w: Int, h: Int) {
        if (w > 0 && h > 0) {
            val frameOnScreen = getFrameOnScreen()
            val left = gameLogoFrameOnScreen.left - frameOnScreen.left
            val top = gameLogoFrameOnScreen.top - frameOnScreen.top
            val right = left + gameLogoFrameOnScreen.width()
            val bottom = top + gameLogoFrameOnScreen.height()
            val n = RectF(left / w.toFloat(), top / h.toFloat(), right / w.toFloat(), bottom / h.toFloat())
            Log.d(TAG, "updateGameLogoRect ${w}x${h} game logo $gameLogoFrameOnScreen -> $n")
            renderer.gameLogoRect = n
        }
    }

    /**
     * GL-thread renderer that owns both drawables. It holds the aspect ratios and rects that drive
     * the animation, and each frame it turns extrapolated video time into in and out progress.
     */
    private class VideoRender(mediaPlayer: MediaPlayer, image: String) : GLSurfaceView.Renderer {

        /**
         * Receives MediaPlayer frames through a SurfaceTexture, tracks playback time and draws the
         * video quad.
         */
        class IdLogoVideo(val mediaPlayer: MediaPlayer) : SurfaceTexture.OnFrameAvailableListener {

            /**
             * Set by onVideoComplete from outside the GL thread. Once true, new frames are ignored
             * and the quad is no longer drawn.
             */
            @Volatile
            var videoComplete = false

            private val videoVertexShader =
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uSTMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "  gl_Position = uMVPMatrix * aPosition;\n" +
                        "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                        "}\n"

            /**
             * Alpha is rebuilt from colour as 1 - blue + red, capped at 1, and blue is then
             * replaced by red. For example, pure blue (0,0,1) becomes (0,0,0) with alpha 0, while
             * white keeps alpha 1. The result is blended with GL_ONE in render, so colour is added
             * without being multiplied by alpha.
             */
            private val videoFragmentShader =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform samplerExternalOES sTexture;\n" +
                        "void main() {\n" +
                        "  vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                        "  c.a = min(1.0, 1.0 - c.b + c.r);\n" +
                        "  c.b = c.r;\n" +
                        "  gl_FragColor = c;\n" +
                        "}\n"

            private val mvpMatrix = FloatArray(16)
            private val scaleMatrix = FloatArray(16)
            private val translateMatrix = FloatArray(16)
            /**
             * Texture transform reported by SurfaceTexture; it stays the identity until the first
             * frame is latched.
             */
            private val videoSTMatrix = FloatArray(16)

            init {
                Matrix.setIdentityM(videoSTMatrix, 0)
            }

            private var videoTextureID = 0

            private var videoProgram = 0
            private var videoaPositionHandle = 0
            private var videoaTextureHandle = 0
            private var videouMVPMatrixHandle = 0
            private var videouSTMatrixHandle = 0

            /**
             * Created in create on the GL thread. updateSurface marks that a new frame is waiting
             * to be latched.
             */
            private var mSurface: SurfaceTexture? = null
            private var updateSurface = false

            /**
             * Start pose, written by updateScale from whichever thread changed an input and read
             * in render. The end translation is always 0, the centre of the surface.
             */
            @Volatile
            var videoStartScaleX = 0f

            @Volatile
            var videoStartScaleY = 0f

            @Volatile
            var videoStartTranslateX = 0f

            @Volatile
            var videoStartTranslateY = 0f

            @Volatile
            var videoEndScaleX = 1f

            @Volatile
            var videoEndScaleY = 1f

            /**
             * Last MediaPlayer position in ms, with the nanoTime at which it was read; -1 means no
             * frame has arrived yet.
             */
            private var currentPosition = -1

            private var systemNanoTimeAtCurrentPosition = 0L

            var onVideoReady: (() -> Unit)? = null

            /**
             * Turns true on the first latched frame and never resets, so onVideoReady fires once,
             * on the GL thread.
             */
            private var videoReady = false
                set(value) {
                    if (field != value) {
                        field = value
                        onVideoReady?.invoke()
                    }
                }

            /**
             * Playback time in ms, extrapolated from the last reported position by elapsed
             * wall-clock time. A position of 1000 read 16,000,000 ns ago gives 1016, and before
             * any frame the value is 0. After onVideoComplete the stored position stops updating,
             * so the value keeps growing with nanoTime and drives the out animation.
             */
            val videoPosition: Float
                @Synchronized get() {
                    if (currentPosition >= 0) {
                        return currentPosition + 1e-6f * (System.nanoTime() - systemNanoTimeAtCurrentPosition)
                    }
                    return 0f
                }

            /**
             * Runs on the GL thread from onSurfaceCreated. It throws if the program or any
             * attribute or uniform is missing, so the caller can report the failure through
             * onError.
             */
            fun create(textureID: Int) {
                videoProgram = createProgram(videoVertexShader, videoFragmentShader)
                if (videoProgram == 0) {
                    throw RuntimeException("Could not create videoProgram")
                }
                videoaPositionHandle = GLES20.glGetAttribLocation(videoProgram, "aPosition")
                checkGlError("glGetAttribLocation aPosition")
                if (videoaPositionHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aPosition")
                }
                videoaTextureHandle = GLES20.glGetAttribLocation(videoProgram, "aTextureCoord")
                checkGlError("glGetAttribLocation aTextureCoord")
                if (videoaTextureHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aTextureCoord")
                }
                videouMVPMatrixHandle = GLES20.glGetUniformLocation(videoProgram, "uMVPMatrix")
                checkGlError("glGetUniformLocation uMVPMatrix")
                if (videouMVPMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uMVPMatrix")
                }
                videouSTMatrixHandle = GLES20.glGetUniformLocation(videoProgram, "uSTMatrix")
                checkGlError("glGetUniformLocation uSTMatrix")
                if (videouSTMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uSTMatrix")
                }

                // SurfaceTexture writes into the external OES target, and the texture must be
                // bound before its parameters are set.
                videoTextureID = textureID
                GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, videoTextureID)
                checkGlError("glBindTexture videoTextureID")

                // clamp to edge with linear filtering
                GLES20.glTexParameterf(
                    GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE.toFloat()
                )
                GLES20.glTexParameterf(
                    GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE.toFloat()
                )
                GLES20.glTexParameterf(
                    GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR.toFloat()
                )
                GLES20.glTexParameterf(
                    GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR.toFloat()
                )

                // The SurfaceTexture fills this texture with decoded frames and calls
                // onFrameAvailable, possibly off the GL thread; that is why the shared frame state
                // is synchronized.
                mSurface = SurfaceTexture(videoTextureID)
                mSurface?.setOnFrameAvailableListener(this)

                // The local Surface wrapper is released right after it is handed to the player.
                val sur = Surface(mSurface)
                mediaPlayer.setSurface(sur)
                mediaPlayer.setScreenOnWhilePlaying(true)
                sur.release()

                // The listener is set before prepareAsync so the prepared callback starts
                // playback, and updateSurface is cleared under the same lock onFrameAvailable
                // uses. Prepare and start failures are only logged, not passed to onError.
                mediaPlayer.setOnPreparedListener {
                    synchronized(this) { updateSurface = false }
                    try {
                        mediaPlayer.start()
                    } catch (e: Exception) {
                        Log.e(TAG, "media player start failed", e)
                    }
                }
                try {
                    mediaPlayer.prepareAsync()
                } catch (e: Exception) {
                    Log.e(TAG, "media player prepare failed", e)
                }
            }

            /**
             * Only moves the stored position forward, so a smaller or repeated reading keeps the
             * earlier anchor. A failed read still marks the frame for latching.
             */
            @Synchronized
            override fun onFrameAvailable(surface: SurfaceTexture) {
                if (videoComplete) {
                    return
                }
                updateSurface = true
                try {
                    // The position is sampled as each frame arrives, which anchors the
                    // extrapolation in videoPosition.
                    val position = mediaPlayer.currentPosition
                    if (position > currentPosition) {
                        currentPosition = position
                        systemNanoTimeAtCurrentPosition = System.nanoTime()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "failed to get current position", e)
                }
            }

            /**
             * Must run on the GL thread with the context current, as SurfaceTexture.updateTexImage
             * requires. It latches at most one waiting frame per draw, together with that frame's
             * transform.
             */
            @Synchronized
            fun updateImageTex() {
                if (updateSurface) {
                    mSurface?.updateTexImage()
                    mSurface?.getTransformMatrix(videoSTMatrix)
                    updateSurface = false
                    videoReady = true
                }
            }

            /**
             * Draws only from the first latched frame until the video completes. Scale and
             * translation move from the ID logo pose to the full-cover pose along the strong ease.
             * For example, at s = 0.5 a start scale of 0.4 and an end scale of 2 give 1.2.
             */
            fun render(quadVertices: FloatBuffer, inAnimationT: Float) {
                if (videoReady && !videoComplete) {
                    GLES20.glUseProgram(videoProgram)
                    checkGlError("glUseProgram")

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, videoTextureID)

                    // glVertexAttribPointer reads from the buffer's current position, so the
                    // position is moved to the X or U float before each call. The stride steps
                    // over the five floats of one vertex.
                    quadVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET)
                    GLES20.glVertexAttribPointer(
                        videoaPositionHandle,
                        3,
                        GLES20.GL_FLOAT,
                        false,
                        TRIANGLE_VERTICES_DATA_STRIDE_BYTES,
                        quadVertices
                    )
                    checkGlError("glVertexAttribPointer maPosition")
                    GLES20.glEnableVertexAttribArray(videoaPositionHandle)
                    checkGlError("glEnableVertexAttribArray maPositionHandle")

                    quadVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET)
                    GLES20.glVertexAttribPointer(
                        videoaTextureHandle,
                        3,
                        GLES20.GL_FLOAT,
                        false,
                        TRIANGLE_VERTICES_DATA_STRIDE_BYTES,
                        quadVertices
                    )
                    checkGlError("glVertexAttribPointer maTextureHandle")
                    GLES20.glEnableVertexAttribArray(videoaTextureHandle)
                    checkGlError("glEnableVertexAttribArray maTextureHandle")

                    // Blends over whatever was drawn earlier in the frame, including the game
                    // icon.
                    GLES20.glEnable(GLES20.GL_BLEND)
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                    val s = bezierEaseInOutStrong.getInterpolation(inAnimationT)
                    Matrix.setIdentityM(scaleMatrix, 0)
                    Matrix.scaleM(scaleMatrix, 0,
                        videoStartScaleX + (videoEndScaleX - videoStartScaleX) * s, videoStartScaleY + (videoEndScaleY - videoStartScaleY) * s, 1f
                    )
                    Matrix.setIdentityM(translateMatrix, 0)
                    Matrix.translateM(translateMatrix, 0,
                        videoStartTranslateX + (0f - videoStartTranslateX) * s, videoStartTranslateY + (0f - videoStartTranslateY) * s, 0f
                    )

                    // The scale is applied first, so the translation itself is not scaled.
                    Matrix.multiplyMM(mvpMatrix, 0, translateMatrix, 0, scaleMatrix, 0)
                    GLES20.glUniformMatrix4fv(videouMVPMatrixHandle, 1, false, mvpMatrix, 0)
                    GLES20.glUniformMatrix4fv(videouSTMatrixHandle, 1, false, videoSTMatrix, 0)
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    checkGlError("glDrawArrays")
                }
            }
        }

        /**
         * Loads the icon bitmap in the background, uploads it on the GL thread and draws it
         * through a perspective camera, so its spin about the Y axis shows depth.
         */
        class GameLogo(image: String) {

            /**
             * Handed over by the loader and taken once by updateTexImage. bitmapLoaded is read
             * only on the GL thread and gates drawing.
             */
            @Volatile
            private var bitmap: Bitmap? = null
            private var bitmapLoaded = false

            private var gameProgram = 0
            private var positionHandle = 0
            private var textureHandle = 0
            private var mvpMatrixHandle = 0
            private var stMatrixHandle = 0
            private var gameTextureID = 0

            /**
             * Flips V so the bitmap's first row, which texImage2D stores at t = 0, ends up at the
             * top of the quad.
             */
            private val vertexShader =
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uSTMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "  gl_Position = uMVPMatrix * aPosition;\n" +
                        "  vec2 uv = (uSTMatrix * aTextureCoord).xy;\n" +
                        "  uv.y = 1.0 - uv.y;\n" +
                        "  vTextureCoord = uv;\n" +
                        "}\n"

            private val fragmentShader =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "void main() {\n" +
                        "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                        "}\n"

            private val vMatrix = FloatArray(16)
            private val pMatrix = FloatArray(16)
            private val vpMatrix = FloatArray(16)
            private val mMatrix = FloatArray(16)
            private val mvpMatrix = FloatArray(16)
            private val stMatrix = FloatArray(16)
            private val scaleMatrix = FloatArray(16)
            private val rotateMatrix = FloatArray(16)
            private val translateMatrix = FloatArray(16)

            /**
             * Start size and vertical offset in world units. The camera built in update shows w by
             * h video units at z = 0, so one world unit is 960 video units. At startScale the ±1
             * quad is 532 video units wide, and startTranslateY lifts it 5 video units.
             */
            private val startScale = GAME_LOGO_SIZE_IN_VIDEO / 1920f
            private val startTranslateY = GAME_LOGO_TRANSLATE_IN_VIDEO / 1920f * 2f

            /**
             * End pose computed in update, written by whichever thread calls updateScale and read
             * in render.
             */
            @Volatile
            private var endScaleX = 1f

            @Volatile
            private var endScaleY = 1f

            @Volatile
            private var endTranslateX = 0f

            @Volatile
            private var endTranslateY = 0f

            init {
                Matrix.setIdentityM(stMatrix, 0)

                // Loads the asset asynchronously. A drawable that is not a BitmapDrawable leaves
                // bitmap null, so the icon is never uploaded or drawn.
                SupercellId.sharedServices.localAssets.getDrawable(image) { drawable, _ ->
                    (drawable as? BitmapDrawable)?.bitmap?.let { loaded ->
                        task {
                            // highestOneBit rounds down to a power of two, so a 300 px wide icon
                            // becomes 256x256; the height is forced to that same value.
                            val w = Integer.highestOneBit(loaded.width)
                            // scale to a power-of-two square
                            Bitmap.createScaledBitmap(loaded, w, w, true)
                        }.successUiWith(this) { view, scaled -> view.bitmap = scaled }
                    }
                }
            }

            /**
             * Computes the end pose and the camera for a surface that shows w by h video units.
             * End scale and translation map gameLogoRect's fractions into world units. For
             * example, w = 960 and a rect 0.3 wide give endScaleX 0.15, a quad 0.3 world units or
             * 288 video units across, which is 0.3 of 960.
             */
            @Synchronized
            fun update(w: Float, h: Float, gameLogoRect: RectF) {
                endScaleX = w * gameLogoRect.width() / 1920f
                endScaleY = h * gameLogoRect.height() / 1920f
                endTranslateX = (gameLogoRect.centerX() * 2f - 1f) * w / 1920f
                endTranslateY = (-gameLogoRect.centerY() * 2f + 1f) * h / 1920f

                // The camera sits 1 / tan(half the FOV) from z = 0. fovy is chosen so the visible
                // half-height there is exactly h / 1920 world units, and the aspect w / h then
                // makes the half-width w / 1920.
                Matrix.setIdentityM(vMatrix, 0)
                // Half the FOV, converted from degrees to radians.
                val a = GAME_LOGO_CAMERA_FOV * PI.toFloat() / 360f
                val t = tan(a.toDouble()).toFloat()
                val cameraZ = 1f / t
                Matrix.translateM(vMatrix, 0, 0f, 0f, -cameraZ)

                val fovy = 2f * atan((t * h / 1920f).toDouble()).toFloat() * 180f / PI.toFloat()
                // The far plane at cameraZ + 2 leaves room for the parts of the spinning quad that
                // swing behind z = 0.
                Matrix.perspectiveM(pMatrix, 0, fovy, w / h, 0.1f, cameraZ + 2f)
                Matrix.multiplyMM(vpMatrix, 0, pMatrix, 0, vMatrix, 0)
            }

            /**
             * Runs on the GL thread from onSurfaceCreated. The texture is filled later by
             * updateTexImage, once the bitmap arrives.
             */
            fun create(textureID: Int) {
                gameTextureID = textureID

                gameProgram = createProgram(vertexShader, fragmentShader)
                if (gameProgram == 0) {
                    throw RuntimeException("Could not create gameProgram")
                }
                positionHandle = GLES20.glGetAttribLocation(gameProgram, "aPosition")
                checkGlError("glGetAttribLocation aPosition")
                if (positionHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aPosition")
                }
                textureHandle = GLES20.glGetAttribLocation(gameProgram, "aTextureCoord")
                checkGlError("glGetAttribLocation aTextureCoord")
                if (textureHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aTextureCoord")
                }
                mvpMatrixHandle = GLES20.glGetUniformLocation(gameProgram, "uMVPMatrix")
                checkGlError("glGetUniformLocation uMVPMatrix")
                if (mvpMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uMVPMatrix")
                }
                stMatrixHandle = GLES20.glGetUniformLocation(gameProgram, "uSTMatrix")
                checkGlError("glGetUniformLocation uSTMatrix")
                if (stMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uSTMatrix")
                }
            }

            /**
             * Called every frame on the GL thread. It uploads the pending bitmap once, recycles it
             * after texImage2D has copied it into GL, and clears the field so later frames skip
             * the upload.
             */
            @Synchronized
            fun updateTexImage() {
                bitmap?.let {
                    bitmap = null

                    // upload the pending bitmap into the game logo texture
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gameTextureID)
                    checkGlError("glBindTexture gameTextureID")

                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE.toFloat())
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE.toFloat())
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR.toFloat())
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat())

                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, it, 0)

                    it.recycle()
                    bitmapLoaded = true
                }
            }

            /**
             * Drawn only after the upload. While outAnimationT is 0 the icon rests at its start
             * pose inside the video, until onVideoComplete.
             */
            fun render(quadVertices: FloatBuffer, outAnimationT: Float) {
                if (bitmapLoaded) {
                    GLES20.glUseProgram(gameProgram)
                    checkGlError("glUseProgram")

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gameTextureID)

                    quadVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET)
                    GLES20.glVertexAttribPointer(
                        positionHandle,
                        3,
                        GLES20.GL_FLOAT,
                        false,
                        TRIANGLE_VERTICES_DATA_STRIDE_BYTES,
                        quadVertices
                    )
                    checkGlError("glVertexAttribPointer maPosition")
                    GLES20.glEnableVertexAttribArray(positionHandle)
                    checkGlError("glEnableVertexAttribArray maPositionHandle")

                    quadVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET)
                    GLES20.glVertexAttribPointer(
                        textureHandle,
                        3,
                        GLES20.GL_FLOAT,
                        false,
                        TRIANGLE_VERTICES_DATA_STRIDE_BYTES,
                        quadVertices
                    )
                    checkGlError("glVertexAttribPointer maTextureHandle")
                    GLES20.glEnableVertexAttribArray(textureHandle)
                    checkGlError("glEnableVertexAttribArray maTextureHandle")

                    GLES20.glEnable(GLES20.GL_BLEND)
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                    // game logo scales towards its target rect while spinning around the Y axis
                    val s = bezierEaseInOutStrong.getInterpolation(outAnimationT)
                    Matrix.setIdentityM(scaleMatrix, 0)
                    Matrix.scaleM(
                        scaleMatrix, 0,
                        startScale + (endScaleX - startScale) * s,
                        startScale + (endScaleY - startScale) * s, 1f
                    )
                    // One full -360 degree turn about Y over the out animation, on the plain ease
                    // rather than the strong one used for size and position.
                    Matrix.setRotateM(rotateMatrix, 0, -360f * bezierEaseInOut.getInterpolation(outAnimationT), 0f, 1f, 0f)
                    Matrix.setIdentityM(translateMatrix, 0)
                    Matrix.translateM(
                        translateMatrix, 0,
                        0f + (endTranslateX - 0f) * s,
                        startTranslateY + (endTranslateY - startTranslateY) * s, 0f
                    )
                    // The model matrix is translate * rotate * scale: the icon is scaled, spun
                    // about its own centre and then moved. The camera's view-projection is applied
                    // last.
                    Matrix.multiplyMM(mMatrix, 0, rotateMatrix, 0, scaleMatrix, 0)
                    Matrix.multiplyMM(mMatrix, 0, translateMatrix, 0, mMatrix, 0)
                    Matrix.multiplyMM(mvpMatrix, 0, vpMatrix, 0, mMatrix, 0)
                    GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)
                    GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0)
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    checkGlError("glDrawArrays")

                }
            }
        }

        /**
         * Durations and the threshold are in video milliseconds as returned by videoPosition.
         * Sizes and offsets are in units of a video whose longer side spans 1920.
         */
        companion object {
            private const val ANIMATE_IN_DURATION = 800f
            private const val RENDER_GAME_LOGO_THRESHOLD = 1600f
            private const val ANIMATE_OUT_DURATION = 800f

            private const val ID_LOGO_SIZE_IN_VIDEO = 592f
            private const val ID_LOGO_TRANSLATE_IN_VIDEO = 6.5f

            private const val GAME_LOGO_SIZE_IN_VIDEO = 532f
            private const val GAME_LOGO_TRANSLATE_IN_VIDEO = 5f
            private const val GAME_LOGO_CAMERA_FOV = 39.6f

            /**
             * External texture target used with SurfaceTexture, declared here for use with GLES20
             * calls.
             */
            private const val GL_TEXTURE_EXTERNAL_OES = 0x8D65

            /**
             * Each vertex holds five floats, X, Y, Z, U and V, so the stride is 20 bytes and UV
             * starts at float 3.
             */
            private const val FLOAT_SIZE_BYTES = 4
            private const val TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES
            private const val TRIANGLE_VERTICES_DATA_POS_OFFSET = 0
            private const val TRIANGLE_VERTICES_DATA_UV_OFFSET = 3

            /**
             * Returns 0 if either shader fails to compile or the link fails, logging the info log;
             * any non-zero result is a linked program.
             */
            private fun createProgram(vertexSource: String, fragmentSource: String): Int {
                val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
                if (vertexShader == 0) {
                    return 0
                }
                val pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
                if (pixelShader == 0) {
                    return 0
                }

                var program = GLES20.glCreateProgram()
                if (program != 0) {
                    GLES20.glAttachShader(program, vertexShader)
                    checkGlError("glAttachShader")
                    GLES20.glAttachShader(program, pixelShader)
                    checkGlError("glAttachShader")
                    GLES20.glLinkProgram(program)
                    val linkStatus = IntArray(1)
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        Log.e(TAG, "Could not link program: ")
                        Log.e(TAG, GLES20.glGetProgramInfoLog(program))
                        GLES20.glDeleteProgram(program)
                        program = 0
                    }
                }
                return program
            }

            /**
             * On a failed compile it logs the info log, deletes the shader and returns 0.
             */
            private fun loadShader(shaderType: Int, source: String): Int {
                var shader = GLES20.glCreateShader(shaderType)
                if (shader != 0) {
                    GLES20.glShaderSource(shader, source)
                    GLES20.glCompileShader(shader)
                    val compiled = IntArray(1)
                    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
                    if (compiled[0] == 0) {
                        Log.e(TAG, "Could not compile shader $shaderType:")
                        Log.e(TAG, GLES20.glGetShaderInfoLog(shader))
                        GLES20.glDeleteShader(shader)
                        shader = 0
                    }
                }
                return shader
            }

            /**
             * Throws on any pending GL error, so a failing GL step aborts create or the current
             * frame and ends up in onError.
             */
            private fun checkGlError(op: String) {
                val error: Int = GLES20.glGetError()
                if (error != GLES20.GL_NO_ERROR) {
                    Log.e(TAG, "$op: glError $error")
                    throw RuntimeException("$op: glError $error")
                }
            }
        }

        /**
         * Built together with the renderer; their GL objects are created only later, in
         * onSurfaceCreated.
         */
        val gameLogo = GameLogo(image)
        val idLogoVideo = IdLogoVideo(mediaPlayer)

        /**
         * Full-surface quad in clip space, ordered as a triangle strip, with UV running from 0 to
         * 1 across it.
         */
        private val verticesData = floatArrayOf(
            // X, Y, Z, U, V
            -1f, -1f, 0f, 0 / 640f, 0 / 480f,
            +1f, -1f, 0f, 640 / 640f, 0 / 480f,
            -1f, +1f, 0f, 0 / 640f, 480 / 480f,
            +1f, +1f, 0f, 640 / 640f, 480 / 480f,
        )

        /**
         * Stays at MAX_VALUE until onVideoComplete, which keeps outAnimationT at 0.
         */
        private var videoEndedPositionInMillis = Float.MAX_VALUE

        /**
         * This setter and the three below recompute the poses only on a real change. They are
         * written from the GL thread, the MediaPlayer callback thread and the view.
         */
        @Volatile
        private var surfaceAR = 1f
            set(value) {
                if (field != value) {
                    field = value
                    updateScale()
                }
            }

        @Volatile
        var videoAR = 1f
            set(value) {
                if (field != value) {
                    field = value
                    updateScale()
                }
            }

        @Volatile
        var idLogoRect: RectF = RectF()
            set(value) {
                if (field != value) {
                    field = value
                    updateScale()
                }
            }

        @Volatile
        var gameLogoRect: RectF = RectF()
            set(value) {
                if (field != value) {
                    field = value
                    updateScale()
                }
            }

        /**
         * Direct buffer in native byte order, as GL vertex pointers need; init fills it once and
         * rewinds it to 0.
         */
        private val vertices = ByteBuffer.allocateDirect(verticesData.size * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()

        var onAnimationComplete: (() -> Unit)? = null

        /**
         * Set only from onDrawFrame. It flips once, so onAnimationComplete fires a single time
         * even though later frames set it again.
         */
        private var animationComplete = false
            set(value) {
                if (field != value) {
                    field = value
                    onAnimationComplete?.invoke()
                }
            }

        var onError: ((Exception) -> Unit)? = null

        init {
            vertices.put(verticesData).position(0)
        }

        /**
         * Fits the video so that it covers the surface, stretching the quad on the axis where the
         * video is relatively too short. For example, surfaceAR 0.5 and videoAR 1 give scaleX 2
         * and scaleY 1, cropping half the video width. The surface is then measured in video
         * units, 960x1920 here, which gives an ID logo start scale X of 960 * rect width / 592 and
         * sets up the icon's camera.
         */
        fun updateScale() {
            // update animation params
            Log.d(TAG, "updateScale surfaceAR $surfaceAR videoAR $videoAR")
            var scaleX: Float
            var scaleY: Float
            if (surfaceAR > videoAR) {
                scaleY = surfaceAR / videoAR
                scaleX = 1f
            } else {
                scaleX = videoAR / surfaceAR
                scaleY = 1f
            }

            // surface size expressed in 1920x1920 video coordinates
            val surfaceWidthInVideoCoordinates: Float
            val surfaceHeightInVideoCoordinates: Float
            // The video's longer side is taken as 1920 units, and the surface's size in those
            // units follows from the cover scale.
            if (videoAR > 1f) {
                surfaceWidthInVideoCoordinates = Math.rint((1920f / scaleX).toDouble()).toFloat()
                surfaceHeightInVideoCoordinates = Math.rint((1920f / (scaleX * surfaceAR)).toDouble()).toFloat()
            } else {
                surfaceWidthInVideoCoordinates = Math.rint((1920f / (scaleY / surfaceAR)).toDouble()).toFloat()
                surfaceHeightInVideoCoordinates = Math.rint((1920f / scaleY).toDouble()).toFloat()
            }
            Log.d(TAG, "updateScale surface size in video coords ${surfaceWidthInVideoCoordinates}x$surfaceHeightInVideoCoordinates")
            idLogoVideo.videoStartScaleX = surfaceWidthInVideoCoordinates * idLogoRect.width() / ID_LOGO_SIZE_IN_VIDEO
            idLogoVideo.videoStartScaleY = surfaceHeightInVideoCoordinates * idLogoRect.height() / ID_LOGO_SIZE_IN_VIDEO
            // Rect fractions become clip coordinates: x from 0..1 maps to -1..1, y is flipped
            // because screen y grows downward, and the logo's offset inside the video is added in
            // clip units. For example, centerY 0.25 gives 0.5 plus that offset.
            idLogoVideo.videoStartTranslateX = idLogoRect.centerX() * 2f - 1f
            idLogoVideo.videoStartTranslateY = -(idLogoRect.centerY() * 2f - 1f) + ID_LOGO_TRANSLATE_IN_VIDEO / surfaceHeightInVideoCoordinates * 2f
            idLogoVideo.videoEndScaleX = scaleX
            idLogoVideo.videoEndScaleY = scaleY

            gameLogo.update(surfaceWidthInVideoCoordinates, surfaceHeightInVideoCoordinates, gameLogoRect)
        }

        /**
         * Each frame uploads any new icon bitmap and video frame, derives progress from video
         * time, then clears and draws the icon under the video. At 400 ms inAnimationT is 0.5 and
         * the backdrop alpha is 0.15. If the video ended at 5000 ms, 5400 ms gives outAnimationT
         * 0.5, and at 5800 ms the animation completes without drawing.
         */
        override fun onDrawFrame(glUnused: GL10) {
            try {
                gameLogo.updateTexImage()
                idLogoVideo.updateImageTex()

                val positionInMillis = idLogoVideo.videoPosition
                // Clamped to 0..1, so the in animation holds its final pose after 800 ms.
                var inAnimationT = positionInMillis / ANIMATE_IN_DURATION
                if (inAnimationT < 0f) {
                    inAnimationT = 0f
                } else if (inAnimationT > 1f) {
                    inAnimationT = 1f
                }
                var outAnimationT = 0f
                if (positionInMillis > videoEndedPositionInMillis) {
                    outAnimationT = (positionInMillis - videoEndedPositionInMillis) / ANIMATE_OUT_DURATION
                }
                // Because videoPosition keeps rising, every later frame also returns here without
                // drawing.
                if (outAnimationT >= 1f) {
                    // notify listeners that the animation is complete
                    animationComplete = true
                    return
                }

                // Draw background colour
                val c = 0.3f * inAnimationT * (1f - outAnimationT)
                GLES20.glClearColor(0f, 0f, 0f, c)
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)

                // Drawing the icon first puts the video over it.
                if (positionInMillis > RENDER_GAME_LOGO_THRESHOLD) {
                    gameLogo.render(vertices, outAnimationT)
                }
                idLogoVideo.render(vertices, inAnimationT)
                // glFinish blocks until GL has executed the frame.
                GLES20.glFinish()
            } catch (e: Exception) {
                // An error is reported on every frame where it occurs, but only the first one
                // completes animationComplete.
                onError?.invoke(e)
            }
        }

        override fun onSurfaceChanged(glUnused: GL10, width: Int, height: Int) {
            Log.d(TAG, "onSurfaceChanged ${width}x${height}")
            // Setting surfaceAR runs updateScale on the GL thread; a zero size falls back to an
            // aspect of 1.
            surfaceAR = if (width > 0 && height > 0) width.toFloat() / height.toFloat() else 1f
        }

        override fun onSurfaceCreated(glUnused: GL10, config: EGLConfig) {
            Log.d(TAG, "onSurfaceCreated")
            try {
                // Texture 0 becomes the video's external texture and texture 1 the icon's 2D
                // texture.
                val textures = IntArray(2)
                GLES20.glGenTextures(2, textures, 0)
                idLogoVideo.create(textures[0])
                gameLogo.create(textures[1])
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }

        /**
         * Stops latching and drawing video frames and records the extrapolated end position, so
         * the out animation starts on the next frame.
         */
        fun onVideoComplete() {
            idLogoVideo.videoComplete = true
            videoEndedPositionInMillis = idLogoVideo.videoPosition
            Log.d(TAG, "onVideoComplete video ended position $videoEndedPositionInMillis")
        }
    }

    companion object {
        private const val TAG = "NewGameAnimationView"
    }
}
