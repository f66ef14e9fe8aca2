/*
 * Shows a NormalizedError in a dialog over the given activity, in the player's chosen language and
 * layout direction, with a fade-in and a springy scale-in. onCreate builds a context for the
 * chosen locale, inflates the layout through it and fills the views from the error's text keys.
 * The OK button fades the dialog out and then dismisses it. The companion keeps a weak reference
 * to the last dialog that got through onCreate, and creating a new one dismisses whichever dialog
 * was tracked before.
 */
package com.sellerex.id.ui.ingame.error

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

internal class ErrorDialog(activity: Activity, val error: NormalizedError) : BaseDialog(activity, R.style.SupercellIdTheme) {
    /**
     * Held weakly so the dialog does not keep the activity alive.
     */
    private val weakActivity = WeakReference(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns after super.onCreate but before any registration or content, so a dialog whose
        // activity was already collected gets no layout and is never stored in currentInstance.
        val activity = weakActivity.get() ?: return
        // Assigning here goes through the setter below, which dismisses a different, earlier
        // tracked dialog.
        currentInstance = this
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // With a fullscreen host the dialog keeps the status bar hidden too, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the windows behind
            // it.
            if (activity.isFullscreen()) {
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }

        // enforce language selected by player
        val locale = SupercellId.sharedServices.configuration.locale
        // A copy, so setting the locale below leaves the activity's own configuration object
        // untouched.
        val config = Configuration(activity.resources.configuration)

        // From API 17 a separate context is created from the copied configuration; before that,
        // the deprecated locale field is set and pushed into a themed wrapper's resources with
        // updateConfiguration.
        val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
            activity.createConfigurationContext(config)
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
            val wrapper = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
            @Suppress("DEPRECATION")
            wrapper.resources.updateConfiguration(config, activity.resources.displayMetrics)
            wrapper
        }
        // enforce layout direction specific to the selected language
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_error, null, false).apply {
            // The direction comes from the configured isRTL flag, not from the device locale.
            ViewCompat.setLayoutDirection(
                this,
                if (SupercellId.sharedServices.configuration.isRTL) {
                    ViewCompat.LAYOUT_DIRECTION_RTL
                } else {
                    ViewCompat.LAYOUT_DIRECTION_LTR
                }
            )
        }
        setContentView(dialogView)

        dialogView.alpha = 0f
        dialogView.animate().setDuration(300).setInterpolator(bezierEaseOut).alpha(1f).start()

        val logoImageView = findViewById<ImageView>(R.id.logoImageView)
        logoImageView.setSrcKey("AccountIconBig.png")

        val titleTextView = findViewById<TextView>(R.id.errorTitleTextView)
        titleTextView.applyFont(R.font.supercell_text_android_md)
        titleTextView.setTextKey(error.titleKey)

        val textTextView = findViewById<TextView>(R.id.errorTextTextView)
        textTextView.applyFont(R.font.supercell_text_android_md)
        // textReplacement is a single pair made into a one-entry map; null passes an empty map.
        textTextView.setTextKey(error.textKey, error.textReplacement?.let { mapOf(it) }.orEmpty())

        val okButton = findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
        okButton.applyFont(R.font.supercell_text_android_bd)
        okButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        // A blank or empty buttonKey falls back to the generic button text key.
        okButton.setTextKey(error.buttonKey.takeIf { it.isNotBlank() } ?: "api_error_generic_btn")
        okButton.setOnClickListener { dismissWithAnimation(dialogView) }

        // some scaling animation
        val errorContainer = findViewById<LinearLayout>(R.id.errorContainer)
        errorContainer.scaleX = 0.8f
        errorContainer.scaleY = 0.8f
        // Both axes start at 0.8 and spring to 1.0; a damping ratio of 0.3 is below 1, so the
        // container overshoots and bounces around full size before settling.
        SpringAnimation(errorContainer, SpringAnimation.SCALE_X, 1.0f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
        }.start()
        SpringAnimation(errorContainer, SpringAnimation.SCALE_Y, 1.0f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
        }.start()
    }

    /**
     * Fades the view out over 150 ms and calls dismiss only in onAnimationEnd, so the fade
     * finishes before the window goes.
     */
    fun dismissWithAnimation(view: View) {
        view.animate().setDuration(150).setInterpolator(bezierEaseOut)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                }
            }).start()
    }

    companion object {
        /**
         * Weak, so the tracked dialog and, through it, its activity can still be collected.
         */
        private var _currentInstance: WeakReference<ErrorDialog>? = null

        var currentInstance: ErrorDialog?
            get() = _currentInstance?.get()
            /**
             * Setting the already tracked dialog again dismisses nothing; any other value, null
             * included, dismisses the old one first, then stores a new weak reference or clears it
             * for null.
             */
            private set(value) {
                // a newly shown dialog replaces the previous one
                _currentInstance?.get()?.let {
                    if (it != value) {
                        it.dismiss()
                    }
                }
                _currentInstance = value?.let { WeakReference(it) }
            }
    }
}
