/*
 * Shows a full-screen dialog that announces a shop item donated by another player, with looping
 * glow effects, the sender's picture and name, and accept, decline and close buttons.
 * repeatSequence and the two extension properties support it by looping animator sequences and
 * pulling sender details out of the item status. onCreate builds a context in the configured
 * locale, inflates and fades in the layout, and keeps the glow loops in glowLoops so onStop can
 * cancel them. Accepting calls shop.acceptDonation and queues a success or failure notification.
 * Declining goes through a ConfirmDialog before shop.rejectDonation. Every exit goes through
 * dismissWithAnimation, which fades the view out before dismissing.
 */
package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorSet

import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseIn
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.ui.isSortOfATablet
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.ingame.confirm.ConfirmDialog
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Plays the animations one after another and restarts the whole sequence each time it ends, until
 * the set is cancelled. The set starts immediately and is returned. The delay applies only to the
 * first run, because the end listener resets startDelay to 0. Example: a delay of 750 ms starts
 * the first run 750 ms late, and later runs follow back to back.
 */
internal fun AnimatorSet.repeatSequence(animations: List<Animator>, delay: Long = 0): AnimatorSet {
    playSequentially(animations)
    startDelay = delay
    addListener(object : Animator.AnimatorListener {
        // Animator.cancel() calls onAnimationCancel and then onAnimationEnd, so this flag is what
        // stops the end handler from restarting a cancelled loop.
        var cancelled = false
        override fun onAnimationRepeat(animation: Animator?) = Unit
        override fun onAnimationEnd(animation: Animator?) {
            startDelay = 0
            if (!cancelled) start()
        }

        override fun onAnimationCancel(animation: Animator?) {
            cancelled = true
        }

        override fun onAnimationStart(animation: Animator?) = Unit
    })
    start()
    return this
}

/**
 * Prefers the name stored in the DonationReceived status and falls back to the hashtag code made
 * from fromScid. The result is null when the status is another type or when both name and fromScid
 * are missing.
 */
internal val IdNotification.VisibleNotification.DonationReceived.name: String?
    get() {
        val shopItemStatus = shopItem.status as? IdShopItemStatus.DonationReceived
        return shopItemStatus?.name ?: shopItemStatus?.fromScid?.let { HashTagCodeGenerator.toCode(it) }
    }

/**
 * Always returns a ProfileImage: if the status is not DonationReceived or has no image, a fallback
 * is built with ProfileImage.create.
 */
internal val IdNotification.VisibleNotification.DonationReceived.image: ProfileImage
    get() = (shopItem.status as? IdShopItemStatus.DonationReceived)?.image ?: ProfileImage.create("", null)

class DonationReceivedDialog(
        val dialog: NotificationDialog,
        val donationReceived: IdNotification.VisibleNotification.DonationReceived
) : BaseDialog(dialog.activity, R.style.SupercellIdTheme) {
    // The activity is held weakly, and onCreate returns early when it has already been collected,
    // leaving the dialog without content.
    private val weakActivity = WeakReference(dialog.activity)
    // Set only in onCreate. While it is null, dismissWithAnimation dismisses without fading.
    var view: View? = null
        private set
    // The glow loops restart themselves until cancelled; onStop cancels them.
    private val glowLoops = mutableListOf<AnimatorSet>()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("DonationReceivedDialog", "onCreate")
        super.onCreate(savedInstanceState)
        val activity = weakActivity.get() ?: return

        // System UI
        @Suppress("DEPRECATION")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // When the activity is fullscreen, the dialog window copies that state.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        window?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            if (activity.isFullscreen()) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        // Make current locale to take effect
        val locale = SupercellId.sharedServices.configuration.locale
        val original = activity.resources
        val newConfig = Configuration(original.configuration)

        // Builds a context whose configuration carries the configured locale, so the inflated
        // layout resolves resources in that locale. API 17+ derives a new context with
        // createConfigurationContext. Older versions update the resources of a theme wrapper in
        // place.
        val activityContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            @Suppress("DEPRECATION")
            newConfig.setLocale(locale)
            activity.createConfigurationContext(newConfig)
        } else {
            @Suppress("DEPRECATION")
            newConfig.locale = locale
            @Suppress("DEPRECATION")
            val context = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
            @Suppress("DEPRECATION")
            context.resources.updateConfiguration(newConfig, activity.resources.displayMetrics)
            context
        }

        val view = LayoutInflater.from(activityContext).inflate(
                R.layout.dialog_notification_donation_received,
                null
        )
        this.view = view
        // Layout direction follows the configured isRTL flag, not the locale set above.
        ViewCompat.setLayoutDirection(view, if (SupercellId.sharedServices.configuration.isRTL) ViewCompat.LAYOUT_DIRECTION_RTL else ViewCompat.LAYOUT_DIRECTION_LTR)

        setContentView(view)

        // animate in
        view.alpha = 0f
        // Fades the whole view in over 300 ms. dismissWithAnimation reverses this in 150 ms.
        view.animate()
                .setDuration(300)
                .setInterpolator(bezierEaseOut)
                .alpha(1f)
                .start()

        // first() requires the shop item to list at least one application. The id is reused in the
        // logo key, in both text keys and in the result notifications.
        val applicationId = donationReceived.shopItem.applications.first()
        val sender = donationReceived.name
        val senderName = sender ?: ""

        // glow animation
        run {
            // The first glow pulses between 0.8 and 1.0 scale, taking 1500 ms each way. The Y loop
            // starts duration / 2 = 750 ms after the X loop, so the axes stay out of phase and the
            // glow wobbles instead of scaling uniformly.
            val glow = findViewById<ImageView>(R.id.glow_one)
            glow.setSrcKey("item_flare.png")
            glow.rotationX = 180f

            val duration: Long = 1500
            val xScaleSmaller = ObjectAnimator.ofFloat(glow, "scaleX", 0.8f)
            xScaleSmaller.interpolator = bezierEaseInOut
            xScaleSmaller.duration = duration

            val xScaleBigger = ObjectAnimator.ofFloat(glow, "scaleX", 1.0f)
            xScaleBigger.interpolator = bezierEaseInOut
            xScaleBigger.duration = duration

            val yScaleSmaller = ObjectAnimator.ofFloat(glow, "scaleY", 0.8f)
            yScaleSmaller.interpolator = bezierEaseInOut
            yScaleSmaller.duration = duration

            val yScaleBigger = ObjectAnimator.ofFloat(glow, "scaleY", 1.0f)
            yScaleBigger.interpolator = bezierEaseInOut
            yScaleBigger.duration = duration

            val xRepeat = AnimatorSet().repeatSequence(listOf(xScaleSmaller, xScaleBigger))
            val yRepeat = AnimatorSet().repeatSequence(listOf(yScaleSmaller, yScaleBigger), duration / 2)
            glowLoops += listOf(xRepeat, yRepeat)

            AnimatorSet().playTogether(listOf(xRepeat, yRepeat))
        }

        // glow two
        run {
            val glow = findViewById<ImageView>(R.id.glow_two)
            glow.setSrcKey("item_flare.png")

            val duration: Long = 900

            // One cycle of the second glow rotates to -10° in 900 ms, swings to +10° in 1800 ms
            // and returns to 0° in 900 ms, 3600 ms in total.
            val rotateRight = ObjectAnimator.ofFloat(glow, "rotation", -10f)
            rotateRight.interpolator = bezierEaseOut
            rotateRight.duration = duration

            val rotateLeft = ObjectAnimator.ofFloat(glow, "rotation", 10f)
            rotateLeft.interpolator = bezierEaseInOut
            rotateLeft.duration = 2 * duration

            val defaultPosition = ObjectAnimator.ofFloat(glow, "rotation", 0f)
            defaultPosition.interpolator = bezierEaseIn
            defaultPosition.duration = duration

            glowLoops += AnimatorSet().repeatSequence(listOf(rotateRight, rotateLeft, defaultPosition))
        }

        val senderImage = findViewById<ShapeableImageView>(R.id.senderProfileImageView)
        senderImage.setProfileImage(donationReceived.image)

        val productLogo = findViewById<ImageView>(R.id.productLogoImageView)
        productLogo.setSrcKey("pass_$applicationId.png")

        val senderTextView = findViewById<TextView>(R.id.senderTextView)
        senderTextView.applyFont(R.font.supercell_text_android_md)
        senderTextView.text = senderName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            senderTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        val headingTextView = findViewById<TextView>(R.id.headingTextView)
        headingTextView.applyFont(R.font.supercellheadline_heavy)
        headingTextView.setTextKey("ingame_donation_received_notification_dialog_heading_${applicationId}_${donationReceived.shopItem.type.value.toLowerCase(Locale.ENGLISH)}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            headingTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        val messageTextView = findViewById<TextView>(R.id.messageTextView)
        messageTextView.applyFont(R.font.supercell_text_android_md)
        messageTextView.setTextKey("ingame_donation_received_notification_dialog_message_${applicationId}_${donationReceived.shopItem.type.value.toLowerCase(Locale.ENGLISH)}") { key ->
            val sb = SpannableStringBuilder()
            sb.appendText(
                    key,
                    CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            messageTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        val rejectButton = findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton)
        rejectButton.applyFont(R.font.supercell_text_android_bd)
        rejectButton.setTextKey("ingame_donation_received_notification_reject_btn")
        rejectButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        // All three buttons are disabled while the confirmation is open, so accept or close cannot
        // run alongside a pending decline. Cancel enables them again. Confirm dismisses this
        // dialog and then asks the shop to reject the donation, without observing the result.
        rejectButton.setOnClickListener {
            // disable buttons
            findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
            findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false
            findViewById<ImageButton>(R.id.closeButton).isEnabled = false

            SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Decline")

            // Ask for confirmation of Decline donation
            ConfirmDialog(
                activity,
                "account_received_donation_confirm_decline_heading",
                "account_received_donation_confirm_decline_btn_confirm",
                "account_received_donation_confirm_decline_btn_cancel",
                "account_received_donation_confirm_decline_description"
            ).apply {
                onConfirmListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification - Confirm Decline", "click", "Confirm")
                    this@DonationReceivedDialog.dismissWithAnimation()
                    SupercellId.sharedServices.shop.rejectDonation(donationReceived.shopItem)
                }

                onCancelListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification - Confirm Decline", "click", "Cancel")

                    // enable buttons
                    this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = true
                    this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = true
                    this@DonationReceivedDialog.findViewById<ImageButton>(R.id.closeButton).isEnabled = true
                }

                show()
            }
        }

        val acceptButton = findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton)
        acceptButton.applyFont(R.font.supercell_text_android_bd)
        acceptButton.setTextKey("ingame_donation_received_notification_accept_btn")
        acceptButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        // Accepting also disables all three buttons. acceptRequest dismisses the dialog right
        // after subscribing, so the outcome is shown later as a separate queued notification.
        acceptButton.setOnClickListener {
            // disable buttons
            findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
            findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false
            findViewById<ImageButton>(R.id.closeButton).isEnabled = false
            SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Accept")
            acceptRequest()
        }

        // close button
        val closeButton = findViewById<ImageButton>(R.id.closeButton)
        // The black cross is used in landscape or on tablet-sized screens, and the other cross
        // everywhere else.
        closeButton.setImageDrawable(
                when {
                    activity.resources.isLandscape -> PathDrawable.newCrossBlack(activityContext)
                    activity.resources.isSortOfATablet -> PathDrawable.newCrossBlack(activityContext)
                    else -> PathDrawable.newCross(activityContext)
                }
        )
        closeButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        closeButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Donation Received Popup", "click", "Close")
            dismissWithAnimation()
        }

        val dialogContainer = findViewById<ConstraintLayout>(R.id.dialogContainer)
        // The container starts at 0.8 scale and springs to 1.0. A damping ratio of 0.3 makes it
        // overshoot and bounce before settling.
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f
        SpringAnimation(dialogContainer, SpringAnimation.SCALE_X, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
        }.start()
        SpringAnimation(dialogContainer, SpringAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
        }.start()

        // initial glow alpha
        findViewById<ImageView>(R.id.glow_one).alpha = 0f
        findViewById<ImageView>(R.id.glow_two).alpha = 0f

        view.afterLaidOut {
            postDelayed({
                ValueAnimator.ofFloat(0f, 0.4f).apply {
                    duration = 300
                    interpolator = bezierEaseOut
                    addUpdateListener {
                        findViewById<ImageView>(R.id.glow_one)?.alpha = it.animatedValue as Float
                        findViewById<ImageView>(R.id.glow_two)?.alpha = it.animatedValue as Float
                    }
                    start()
                }
            }, 200)
        }

        findViewById<ImageView>(R.id.productLogoImageView).springEntry(200)
    }

    // Cancelling here stops the self-restarting loops. Without it, their end listeners would keep
    // starting them after the dialog stops.
    override fun onStop() {
        glowLoops.forEach { it.cancel() }
        super.onStop()
    }

    // The subscription is bound to the notification dialog's activity. On success it queues an
    // ItemAddedToInventory notification; on failure it queues a RequestFailed notification with
    // the normalized error's text key. Both carry the item's pass image key and the original
    // donation in their args.
    private fun acceptRequest() {
        SupercellId.sharedServices.shop.acceptDonation(donationReceived.shopItem)
            .subscribeUiWith(
                dialog.activity,
                { activity, _ ->
                    SupercellId.sharedServices.notificationQueue.handleNotification(
                        activity,
                        IdNotification.VisibleNotification.ItemAddedToInventory(
                            donationReceived.shopItem,
                            "pass_${donationReceived.shopItem.applications.first()}.png",
                            IdNotification.Args(
                                donationReceived
                            )
                        )
                    )
                },
                { activity, it ->
                    SupercellId.sharedServices.notificationQueue.handleNotification(
                        activity,
                        IdNotification.VisibleNotification.RequestFailed(
                            NormalizedError.from(it).textKey,
                            "pass_${donationReceived.shopItem.applications.first()}.png",
                            IdNotification.Args(
                                donationReceived
                            )
                        )
                    )
                }
            )
        dismissWithAnimation()
    }

    // Fades the content out over 150 ms and dismisses when the fade ends. If no view was ever
    // created, it dismisses at once.
    fun dismissWithAnimation() {
        Log.d("DonationReceivedDialog", "dismissWithAnimation")
        view?.run {
            animate()
                .setDuration(150)
                .setInterpolator(bezierEaseOut)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        dismiss()
                    }
                })
                .start()
        } ?: dismiss()
    }
}
