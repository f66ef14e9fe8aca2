/*
 * Dialog offering mute periods for in-game invites, shown full screen when the activity is.
 * onCreate builds a context with the configured locale, inflates the layout with the configured
 * layout direction and fades it in. It then gives each row in the rows container a duration in
 * hours. A row's select button mutes the notification queue and closes the dialog through
 * dismissWithAnimation, which fades the view out and dismisses when the animation ends.
 */
package com.sellerex.id.ui.ingame.muteinvites

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer.Effect
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference
import java.util.Locale

class MuteInvitesDialog(activity: Activity) : BaseDialog(activity, R.style.SupercellIdTheme) {

    /**
     * Held weakly; onCreate stops early if the activity is gone.
     */
    private val weakActivity = WeakReference(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = weakActivity.get() ?: return

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.let { window ->

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // fullscreen dialog for a fullscreen activity
            if (activity.isFullscreen()) {
                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows
                // behind it.
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }

        }

        // use custom locale for dialog
        val locale: Locale = SupercellId.sharedServices.configuration.locale
        val resources: Resources = activity.resources
        // A copy, so setting the locale leaves the activity's own configuration object unchanged.
        val configuration = Configuration(resources.configuration)
        val localizedContext: Context
        // createConfigurationContext exists from API 17. Older versions set the locale through the
        // deprecated updateConfiguration on a themed wrapper.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale)
            localizedContext = activity.createConfigurationContext(configuration)
        } else {
            @Suppress("DEPRECATION")
            configuration.locale = locale
            val contextThemeWrapper = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
            @Suppress("DEPRECATION")
            contextThemeWrapper.resources.updateConfiguration(configuration, activity.resources.displayMetrics)
            localizedContext = contextThemeWrapper
        }

        // layout directions
        val rootView = LayoutInflater.from(localizedContext)
                .inflate(R.layout.dialog_mute_invites, null, false)
        // Direction follows the configured RTL flag, not the locale.
        ViewCompat.setLayoutDirection(rootView, if (SupercellId.sharedServices.configuration.isRTL) {
            ViewCompat.LAYOUT_DIRECTION_RTL
        } else {
            ViewCompat.LAYOUT_DIRECTION_LTR
        })

        // show the dialog
        setContentView(rootView)

        // Starts transparent and fades in over 300 ms.
        rootView.alpha = 0f
        rootView.animate()
                .setDuration(300L)
                .setInterpolator(bezierEaseOut)
                .alpha(1f)
                .start()

        // logo
        rootView.findViewById<ImageView>(R.id.logoImageView).run {
            setSrcKey("id_logo_black.png")
        }

        // header
        rootView.findViewById<TextView>(R.id.title).run {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_mute_invites_title")
        }

        // close button
        rootView.findViewById<ImageButton>(R.id.closeButton).run {
            setImageDrawable(PathDrawable.newCross(localizedContext))
            setTouchListener(-1, Effect.BUTTON_01.ordinal)
            setOnClickListener {
                dismissWithAnimation(rootView)
            }
        }

        // section
        rootView.findViewById<LinearLayout>(R.id.rowsContainer).run {
            addDropShadow()
        }

        // Only ViewGroup children are indexed, so other children in the container don't shift the
        // durations.
        val views = 0 until rootView.findViewById<LinearLayout>(R.id.rowsContainer).childCount
        views.mapNotNull { rootView.findViewById<LinearLayout>(R.id.rowsContainer).getChildAt(it) }
                .filterIsInstance<ViewGroup>()
                .forEachIndexed { index, view ->
                    val duration = when (index) {
                        // Index 0 is 1 hour and index 1 is 8 hours. From there it is 24 per step:
                        // index 2 is 24 and index 3 is 48.
                        0 -> 1L
                        1 -> 8L
                        else -> 24L * (index - 1)
                    }
                    view.apply {
                        // title
                        findViewById<TextView>(R.id.titleTextView).run {
                            applyFont(R.font.supercell_text_android_md)
                            setTextKey("ingame_mute_invites_hours", "hours" to duration.toString())
                        }

                        // button
                        findViewById<WidthAdjustingMultilineButton>(R.id.selectButton).run {
                            applyFont(R.font.supercell_text_android_bd)
                            setTouchListener(0, Effect.BUTTON_01.ordinal)
                            setTextKey("ingame_mute_invites_select_btn")
                            setOnClickListener {
                                SupercellId.sharedServices.analytics.trackEvent("Mute Invites", "click", "$duration hours")
                                // The hour count times 3600; for example, 8 gives 28800.
                                SupercellId.sharedServices.notificationQueue.mute(duration * 3600)
                                dismissWithAnimation(rootView)
                            }
                        }
                    }
                }
    }

    override fun onStart() {
        super.onStart()

        // Logged each time the dialog starts.
        SupercellId.sharedServices.analytics.trackView("Mute Invites")
    }

    /**
     * Fades out over 150 ms and calls dismiss only when the animation ends, so the fade stays
     * visible.
     */
    fun dismissWithAnimation(view: View) {
        view.animate()
                .setDuration(150L)
                .setInterpolator(bezierEaseOut)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) = dismiss()
                })
                .start()
    }

}
