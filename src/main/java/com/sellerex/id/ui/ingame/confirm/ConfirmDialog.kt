/*
 * A modal confirmation dialog that fills a title, optional body text and two buttons from text
 * keys, then animates itself in with a fade and a spring scale. onCreate builds a context whose
 * resources follow the SDK's configured locale, inflates the layout from it, and wires both
 * buttons. A click on either button disables both, calls the matching listener with this dialog,
 * and then calls dismissWithAnimation, which fades the content out and dismisses only when the
 * fade ends. Both listeners are read at click time, so they can be set any time before a click.
 */
package com.sellerex.id.ui.ingame.confirm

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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

class ConfirmDialog(
        activity: Activity,
        private val titleKey: String,
        private val okButtonKey: String,
        private val cancelButtonKey: String,
        private val textKey: String? = null,
        private val titleReplacement: Pair<String, String>? = null,
        private val textReplacement: Pair<String, String>? = null,
        private val destructive: Boolean = false) : BaseDialog(activity, R.style.SupercellIdTheme) {
    /**
     * Kept weakly so this class's own handle does not hold the activity; onCreate reads it once
     * and stops if it is gone.
     */
    private val weakActivity = WeakReference(activity)

    var onCancelListener: ((ConfirmDialog) -> Unit)? = null

    var onConfirmListener: ((ConfirmDialog) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the activity was collected, onCreate ends after super.onCreate and no content view is
        // set.
        val activity = weakActivity.get() ?: return

        // Android requires window features to be requested before content is added, so this must
        // run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            if (activity.isFullscreen()) {
                // The dialog copies the activity's fullscreen state, and FLAG_NOT_TOUCH_MODAL lets
                // touches outside the dialog window reach the windows behind it.
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        val locale = SupercellId.sharedServices.configuration.locale

        // Context whose resources use the SDK's configured locale
        val configuration = activity.resources.configuration
        // A copy is changed, so the activity's own Configuration object is not given the new
        // locale.
        val overrideConfiguration = Configuration(configuration)
        val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overrideConfiguration.setLocale(locale)
            activity.createConfigurationContext(overrideConfiguration)
        } else {
            // On older platforms, where createConfigurationContext is unavailable, the locale is
            // pushed into the wrapper's resources instead.
            @Suppress("DEPRECATION")
            overrideConfiguration.locale = locale
            val wrapped = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
            @Suppress("DEPRECATION")
            wrapped.resources.updateConfiguration(overrideConfiguration, activity.resources.displayMetrics)
            wrapped
        }
        val resources = context.resources

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null, false)

        ViewCompat.setLayoutDirection(view, if (SupercellId.sharedServices.configuration.isRTL) {
            ViewCompat.LAYOUT_DIRECTION_RTL
        } else {
            ViewCompat.LAYOUT_DIRECTION_LTR
        })

        setContentView(view)

        view.run {
            // The content starts fully transparent and reaches full opacity after 300 ms.
            alpha = 0f
            animate()
                    .setDuration(300L)
                    .setInterpolator(bezierEaseOut)
                    .alpha(1f)
                    .start()
        }

        if (destructive) {
            ViewCompat.setBackground(findViewById<WidthAdjustingMultilineButton>(R.id.okButton),
                    ResourcesCompat.getDrawable(resources, R.drawable.button_destructive_bg, null))
            // The destructive style also gets a black text shadow with radius 1, no horizontal
            // offset and a vertical offset from a resource.
            findViewById<WidthAdjustingMultilineButton?>(R.id.okButton)?.setShadowLayer(
                    1f,
                    0f,
                    resources.getInteger(R.integer.primary_button_shadowDy).toFloat(),
                    ResourcesCompat.getColor(resources, R.color.black, null)
            )
        }

        val titleTextView = findViewById<TextView>(R.id.dialogTitleTextView)
        titleTextView.applyFont(R.font.supercell_text_android_md)

        // A replacement pair becomes a one-entry map, so ("count" to "3") gives mapOf("count" to
        // "3"); no pair gives an empty map.
        titleTextView.setTextKey(titleKey, titleReplacement?.let { mapOf(it) } ?: emptyMap())

        if (textKey != null) {
            val textTextView = findViewById<TextView>(R.id.dialogTextTextView)
            textTextView.setTextKey(textKey, textReplacement?.let { mapOf(it) } ?: emptyMap())
        }

        findViewById<TextView>(R.id.dialogTextTextView).run {
            applyFont(R.font.supercell_text_android_md)
            // Only a non-null, non-empty key shows the body. A null key makes isEmpty() yield null
            // and "" yields true; neither equals false, so both cases give GONE.
            visibility = if (textKey?.isEmpty() == false) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.okButton).run {
            applyFont(R.font.supercell_text_android_bd)

           // The ok button plays the BUTTON_01 effect, passed by its ordinal.
           setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
           setTextKey(okButtonKey)

            setOnClickListener {
                // Both buttons are disabled first, so a second tap during the 150 ms fade cannot
                // fire either listener again.
                this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
                        .isEnabled = false
                this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)
                        .isEnabled = false
                onConfirmListener?.invoke(this@ConfirmDialog)
                // The view passed here is the inflated root captured in onCreate.
                dismissWithAnimation(view)
            }
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).run {
            applyFont(R.font.supercell_text_android_bd)

           setTouchListener(0, AudioPlayer.Effect.CANCEL_BUTTON_01.ordinal)
           setTextKey(cancelButtonKey)

            setOnClickListener {
                this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
                        .isEnabled = false
                this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)
                        .isEnabled = false
                onCancelListener?.invoke(this@ConfirmDialog)
                dismissWithAnimation(view)
            }
        }

        findViewById<LinearLayout>(R.id.dialogContainer).run {
            scaleX = 0.8f
            scaleY = 0.8f
            // Each axis springs from 0.8 to 1. A damping ratio of 0.3 is underdamped, so the scale
            // overshoots past 1 and bounces before it settles.
            SpringAnimation(this, SpringAnimation.SCALE_X, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
            }.start()
            SpringAnimation(this, SpringAnimation.SCALE_Y, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
            }.start()
        }
    }

    /**
     * Fades the given view to transparent over 150 ms and then dismisses the dialog.
     */
    fun dismissWithAnimation(view: View) {
        view.animate()
            .setDuration(150L)
            .setInterpolator(bezierEaseOut)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The dialog is dismissed only after the fade finishes, so the content stays
                    // on screen until its alpha reaches 0.
                    dismiss()
                }
            })
            .start()
    }
}
