/*
 * Shows a modal card telling the player which purchased product arrived, with its quantity and a
 * close or OK action. The dialog builds its view in onCreate from a context localized to the
 * configured locale. It fills the view from the notification's product and fades and spring-scales
 * the card in. Both buttons log an analytics click and then call dismissWithAnimation, which fades
 * the stored view out before dismissing. The view property is set during onCreate, so a
 * dismissWithAnimation call made before then dismisses at once without the fade.
 */
package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The activity is passed to BaseDialog and also kept weakly for onCreate, where the window flags
 * and localized resources need it.
 */
class PurchasesReceivedDialog(
    activity: Activity,
    val purchasesReceived: IdNotification.VisibleNotification.PurchasesReceived
) : BaseDialog(activity, R.style.SupercellIdTheme) {

    /**
     * If the activity has been collected by the time onCreate runs, onCreate returns right after
     * super.onCreate and no content view is set.
     */
    private val weakActivity = WeakReference(activity)
    /**
     * The inflated root view, kept so dismissWithAnimation can fade it out. It stays null until
     * onCreate inflates the layout.
     */
    var view: View? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("PurchasesReceivedDialog", "onCreate")
        super.onCreate(savedInstanceState)
        val activity = weakActivity.get() ?: return
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows
            // behind it, and FLAG_FULLSCREEN hides the status bar to match a fullscreen activity.
            if (activity.isFullscreen()) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }
        val locale = SupercellId.sharedServices.configuration.locale
        val config = Configuration(activity.resources.configuration)
        // On API 17 and above, a configuration context carries the configured locale. Below that,
        // the locale is written into the resources of a themed wrapper. Layout inflation, text
        // keys and the cross drawable all use this context, so they all see the same locale.
        val localizedContext: Context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
            activity.createConfigurationContext(config)
        } else {
            config.locale = locale
            ContextThemeWrapper(activity, R.style.SupercellIdTheme).also { wrapper ->
                @Suppress("DEPRECATION")
                wrapper.resources.updateConfiguration(config, activity.resources.displayMetrics)
            }
        }
        LayoutInflater.from(localizedContext).inflate(R.layout.dialog_notification_purchases_received, null, false).also { view ->
            this.view = view
            // The direction comes from the configured isRTL flag, not from the device, so
            // mirroring follows the selected language.
            ViewCompat.setLayoutDirection(view, if (SupercellId.sharedServices.configuration.isRTL) {
                ViewCompat.LAYOUT_DIRECTION_RTL
            } else {
                ViewCompat.LAYOUT_DIRECTION_LTR
            })
            setContentView(view)

            // The content starts fully transparent and fades to opaque over 300 ms while the
            // card's spring scale runs at the same time.
            view.alpha = 0f
            view.animate()
                .setDuration(300)
                .setInterpolator(bezierEaseOut)
                .alpha(1f)
                .start()

            val product = purchasesReceived.product
            // With no product there is nothing to show, so the dialog dismisses and skips all
            // further view setup. The fade-in has already started by this point.
            if (product == null) {
                dismiss()
                return@also
            }
            // Lookup order is the configured language lower-cased, then "en", then null. For
            // example, a language of "FI" tries the key "fi", then "en". A null title leaves the
            // title view empty and suppresses the quantity text below.
            val title = product.title.getOrElse(SupercellId.sharedServices.configuration.language.toLowerCase(Locale.ENGLISH)) {
                product.title.getOrElse("en") {
                    null
                }
            }
            val subTitle = product.description.getOrElse(SupercellId.sharedServices.configuration.language.toLowerCase(Locale.ENGLISH)) {
                product.description.getOrElse("en") {
                    null
                }
            }
            // Each of the three images loads over the network and is applied on the UI thread only
            // if its load succeeds. Until then, the view keeps whatever the layout gives it.
            NetworkUtil.getBitmap(product.backgroundImageURL).successUiWith(findViewById<ShapeableImageView>(R.id.productBackground)) { view, it ->
                view.setImageBitmap(it)
            }
            NetworkUtil.getBitmap(product.imageURL).successUiWith(findViewById<ShapeableImageView>(R.id.productImageView)) { view, it ->
                view.setImageBitmap(it)
            }
            NetworkUtil.getBitmap(product.logoImageURL).successUiWith(findViewById<ImageView>(R.id.productLogoImageView)) { view, it ->
                view.setImageBitmap(it)
            }
            findViewById<View>(R.id.productCard).addDropShadow()
            findViewById<TextView>(R.id.productTitleTextView).applyFont(R.font.supercell_text_android_bd)
            findViewById<TextView>(R.id.productTitleTextView).text = title
            findViewById<TextView>(R.id.productDescriptionTextView).applyFont(R.font.supercell_text_android_a_rg)
            findViewById<TextView>(R.id.productDescriptionTextView).text = subTitle
            findViewById<TextView>(R.id.supercellStoreTextView).applyFont(R.font.supercellheadline_heavy)
            findViewById<TextView>(R.id.supercellStoreTextView).setTextKey("ingame_purchases_received_popup_store")
            findViewById<TextView>(R.id.titleTextView).applyFont(R.font.supercellheadline_heavy)
            findViewById<TextView>(R.id.titleTextView).setTextKey("ingame_purchases_received_popup_title")
            // The quantity line is only shown for more than one unit. The text is filled only when
            // a title exists, because the title is a parameter of that text key.
            if (purchasesReceived.productQuantity > 1 && title != null) {
                findViewById<TextView>(R.id.quantityTextView).applyFont(R.font.supercell_text_android_md)
                findViewById<TextView>(R.id.quantityTextView).setTextKey("ingame_purchases_received_quantity", "count" to purchasesReceived.productQuantity.toString(), "title" to title)
            }
            findViewById<Group>(R.id.quantityGroup).visibility = if (purchasesReceived.productQuantity > 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.descriptionTextView).applyFont(R.font.supercell_text_android_a_rg)
            // When all items share one known type, the key gets a "<game>_<type>" suffix
            val descriptionKey = listOfNotNull(
                "ingame_purchases_received_popup_description",
                if (purchasesReceived.shopItems.groupBy { it.type }.size == 1 && purchasesReceived.shopItems.groupBy { it.type }.keys.first() != IdShopItem.Type.UNKNOWN)
                    product.game + "_" + purchasesReceived.shopItems.groupBy { it.type }.keys.first().value.toLowerCase(Locale.ENGLISH)
                else null
            
            ).joinToString("_")
            findViewById<TextView>(R.id.descriptionTextView).setTextKey(descriptionKey)
            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).also { button ->
                button.applyFont(R.font.supercell_text_android_bd)
                // The first touch-listener argument is 0. The second is the ordinal of the button
                // sound effect, passed as an int.
                button.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
                button.setTextKey("ingame_purchases_received_popup_ok_btn")
                // Both the OK and close buttons log the same event with different labels, "Okay"
                // and "Close", before fading out.
                button.setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent(
                        "Purchases Received Popup",
                        "click",
                        "Okay"
                    )
                    dismissWithAnimation()
                }
            }
            findViewById<ImageView>(R.id.closeButton).also { closeButton ->
                closeButton.setImageDrawable(PathDrawable.newCrossStoreDialog(localizedContext))
                closeButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
                closeButton.setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent(
                        "Purchases Received Popup",
                        "click",
                        "Close"
                    )
                    dismissWithAnimation()
                }
            }
            // The card starts at 80% scale and springs to 100% on both axes. A damping ratio of
            // 0.3 is underdamped, so it overshoots past 1 and settles with a short bounce.
            findViewById<ConstraintLayout>(R.id.dialogContainer).apply {
                scaleX = 0.8f
                scaleY = 0.8f

                SpringAnimation(this, SpringAnimation.SCALE_X, 1F)
                    .apply {
                        spring.dampingRatio = 0.3f
                        spring.stiffness = 400f
                    }.start()

                SpringAnimation(this, SpringAnimation.SCALE_Y, 1F)
                    .apply {
                        spring.dampingRatio = 0.3f
                        spring.stiffness = 400f
                    }.start()
            }
        }
    }

    /**
     * The view fades over 150 ms and dismiss runs in onAnimationEnd. When view is null, the
     * safe-call chain yields null and the elvis branch dismisses immediately instead.
     */
    fun dismissWithAnimation() {
        Log.d("PurchasesReceivedDialog", "dismissWithAnimation")
        view?.animate()
            ?.setDuration(150)
            ?.setInterpolator(bezierEaseOut)
            ?.alpha(0f)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                }
            })
            ?.start()
            ?: dismiss()
    }
}
