/*
 * Shows in-game notifications in a non-modal dialog pinned to the top of the activity's window,
 * with at most four stacked views at a time and a FIFO queue for the rest. showNotification
 * chooses one of four outcomes: ignore a duplicate, queue it, fade it in or slide it in. Each
 * NotificationView restyles itself whenever its view or its positionInStack changes, and the view
 * at position 0 gets touch handling and an auto-dismiss timer. Every removal goes through
 * removeNotificationView, which pulls in the next queued notification and dismisses the dialog
 * once nothing is visible or pending.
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
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseIn
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getFrameOnWindow
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.successUiWith

import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue

import kotlin.math.max

import kotlinx.coroutines.Deferred

/**
 * The activity supplies the base resources for the locale context, the system UI flags copied in
 * show, and the target for forwarded back presses.
 */
class NotificationDialog(
    val activity: Activity
) : BaseDialog(activity, R.style.SupercellIdNonModalDialog) {

    companion object {
        /**
         * Once four views are visible, further notifications are queued; refresh only animates
         * positions 0 to 2, so the view at position 3 is kept invisible.
         */
        const val MAX_VISIBLE_NOTIFICATIONS = 4
    }

    private lateinit var inflater: LayoutInflater

    /**
     * Entries leave this queue one at a time through poll in removeNotificationView, or in bulk
     * through the two update methods.
     */
    private val pendingNotifications: Queue<IdNotification.VisibleNotification> = LinkedList()
    /**
     * New views are appended, so index 0 holds the oldest shown notification; each view's index
     * here becomes its positionInStack.
     */
    private val visibleNotifications: MutableList<NotificationView> = ArrayList()

    /**
     * Creation time of the dialog, used to hold back the first fade-in views until at least 150 ms
     * have passed.
     */
    private val started = System.currentTimeMillis()

    /**
     * Must run before any notification is presented, because the lateinit inflater is assigned
     * here and every present method uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val locale = SupercellId.sharedServices.configuration.locale

        val resources = activity.resources
        val configuration = resources.configuration
        val localeConfiguration = Configuration(configuration)
        val context: Context
        // Both branches yield a context whose configuration carries the configured locale, so
        // inflated layouts resolve resources for that locale rather than the activity's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            localeConfiguration.setLocale(locale)
            context = activity.createConfigurationContext(localeConfiguration)
        } else {
            localeConfiguration.locale = locale
            context = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
            context.resources.updateConfiguration(localeConfiguration, activity.resources.displayMetrics)
        }

        inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialog_notification, null, false)
        // Layout direction comes from the configuration's isRTL flag, not from the locale applied
        // above.
        ViewCompat.setLayoutDirection(view, if(SupercellId.sharedServices.configuration.isRTL) ViewCompat.LAYOUT_DIRECTION_RTL else ViewCompat.LAYOUT_DIRECTION_LTR)
        setContentView(view)
        // Full width but content height, so the dialog's window covers only the strip its
        // notifications need.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
    }

    override fun show() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // These flags must be set before super.show(). FLAG_NOT_TOUCH_MODAL lets touches outside
        // this window reach the windows behind it, such as the activity.
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            if (activity.isFullscreen()) {
                addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }
        super.show()
        window?.run {
            // Copies the activity's system UI visibility so the dialog does not change the bars.
            // In fullscreen it also adds the hide-navigation and fullscreen flags, plus sticky
            // immersive mode on KitKat and later.
            var systemUiVisibility = activity.window.decorView.systemUiVisibility
            if (activity.isFullscreen()) {
                systemUiVisibility = systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
            }

            decorView.systemUiVisibility = systemUiVisibility
        }
        // The window is shown while FLAG_NOT_FOCUSABLE is set; the flag is cleared only after the
        // system UI flags above have been applied.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Forwards back presses to the activity, so the dialog does not consume them.
     */
    override fun onBackPressed() {
        activity.onBackPressed()
    }

    /**
     * Duplicates are found with equals against both the visible and the pending notifications. For
     * example, with four visible a fifth is queued, with one to three visible it fades in, and
     * with none it slides in.
     */
    fun showNotification(notification: IdNotification.VisibleNotification) {
        if (visibleNotifications.firstOrNull {
            it.notification == notification
        } != null || pendingNotifications.contains(notification)) {
            Log.d(javaClass.simpleName, "Already showing identical notification: $notification")
        } else if (visibleNotifications.size >= MAX_VISIBLE_NOTIFICATIONS) {
            pendingNotifications.add(notification)
        } else if (visibleNotifications.isNotEmpty()) {
            presentNotificationWithFadeIn(notification)
        } else {
            presentNotificationWithSlide(notification)
        }
    }

    /**
     * Fades out over 150 ms and then removes the view. If the view has not been assigned yet,
     * nothing happens and the entry stays in visibleNotifications.
     */
    fun removeNotificationWithFadeOut(notificationViewView: NotificationView) {
        notificationViewView.view?.let {
            it.animate()
                    .setDuration(150)
                    .setInterpolator(bezierEaseOut)
                    .alpha(0f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            removeNotificationView(notificationViewView)
                        }
                    })
                    .start()
        }
    }

    /**
     * Moves the view up by its bottom edge in window coordinates so it ends just above the top.
     * For example, a bottom of 200 px gives a translationY of -200. The auto-dismiss timer uses
     * this path.
     */
    fun removeNotificationWithSlide(notificationViewView: NotificationView) {
        notificationViewView.view?.let {
            it.animate()
                    .setDuration(300)
                    .setInterpolator(bezierEaseIn)
                    .translationY(-it.getFrameOnWindow().bottom.toFloat())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            removeNotificationView(notificationViewView)
                        }
                    })
                    .start()
        }
    }

    private fun presentNotificationWithFadeIn(notification: IdNotification.VisibleNotification) {
        // The view is registered and indexed before it is created, so setting positionInStack
        // refreshes nothing yet. Styling happens when notificationView.view is assigned.
        notificationViewFor(notification)?.let { notificationView ->
            visibleNotifications.add(notificationView)
            updateNotificationStackAnimations()
            // NOTE: Add notification view at the beginning so it goes below all other
            //       notifications (because they have their relative position already set)
            val view = notificationView.onCreateView(inflater, findViewById<FrameLayout>(R.id.root))
            findViewById<FrameLayout>(R.id.root).addView(view, 0)
            notificationView.onViewCreated(view)
            view.alpha = 0f
            // Assigning the view triggers refresh, which animates alpha from 0 to 1. The delay is
            // max(0, 150 - elapsed): 40 ms after creation it waits 110 ms, and 500 ms after
            // creation it waits 0 ms.
            view.afterLaidOut {
                view.postDelayed({
                    notificationView.view = view
                }, max(0L, 150 - (System.currentTimeMillis() - started)))
            }
        }
    }

    private fun presentNotificationWithSlide(notification: IdNotification.VisibleNotification) {
        notificationViewFor(notification)?.let { notificationView ->
            visibleNotifications.add(notificationView)
            updateNotificationStackAnimations()
            // NOTE: Add notification view at the beginning so it goes below all other
            //       notifications (because they have their relative position already set)
            val view = notificationView.onCreateView(inflater, findViewById<FrameLayout>(R.id.root))
            findViewById<FrameLayout>(R.id.root).addView(view, 0)
            notificationView.onViewCreated(view)
            view.alpha = 0f
            // After layout the view is placed above the window and made opaque. Assigning it then
            // triggers refresh, which animates translationY to 0 at position 0 (scale 1 gives h -
            // h + 0), so it slides down over 300 ms.
            view.afterLaidOut {
                view.translationY = -view.getFrameOnWindow().bottom.toFloat()
                view.alpha = 1f
                notificationView.view = view
            }
        }
    }

    /**
     * Acts only if the view is still listed, so a second call for the same view does nothing.
     * Reindexing moves the remaining views up, and the new index 0 starts its timer and onStart.
     */
    fun removeNotificationView(notificationView: NotificationView) {
        if (visibleNotifications.remove(notificationView)) {
            notificationView.view?.let {
                findViewById<FrameLayout>(R.id.root).removeView(it)
            }
            // presentNotificationWithFadeIn returns Unit, which is non-null, so the elvis branch
            // runs only when the queue was empty. In the other case the present call reindexes the
            // list itself.
            pendingNotifications.poll()?.let {
                presentNotificationWithFadeIn(it)
            } ?: updateNotificationStackAnimations()
            if (pendingNotifications.isEmpty() && visibleNotifications.isEmpty()) {
                dismiss()
            }
        }
    }

    private fun updateNotificationStackAnimations() {
        // The setter ignores unchanged values, so only views whose index actually changed are
        // refreshed.
        visibleNotifications.forEachIndexed { index, notificationView ->
            notificationView.positionInStack = index
        }
    }

    /**
     * Each view gets this dialog so it can ask for its own removal.
     */
    private fun notificationViewFor(notification: IdNotification.VisibleNotification): NotificationView? = when (notification) {
        is IdNotification.VisibleNotification.InviteToPlay -> InviteToPlayNotificationView(this, notification)
        is IdNotification.VisibleNotification.FriendRequestCreated -> FriendRequestReceivedNotificationView(this, notification)
        is IdNotification.VisibleNotification.Custom -> CustomNotificationView(this, notification)
        is IdNotification.VisibleNotification.Promotion -> PromotionNotificationView(this, notification)
        is IdNotification.VisibleNotification.DonationReceived -> DonationReceivedNotificationView(this, notification)
        is IdNotification.VisibleNotification.PurchasesReceived -> PurchasesReceivedNotificationView(this, notification)
        is IdNotification.VisibleNotification.AddIngameFriends -> AddIngameFriendsNotificationView(this, notification)
        is IdNotification.VisibleNotification.FriendRequestsPending -> FriendRequestsPendingNotificationView(this, notification)
        is IdNotification.VisibleNotification.ItemAddedToInventory -> ItemAddedToInventoryView(this, notification)
        is IdNotification.VisibleNotification.RequestFailed -> RequestFailedView(this, notification)
    }

    /**
     * Updates visible friend-request views from that account. Becoming strangers or friends also
     * drops that account's queued friend requests. mapNotNull builds a new list, so removing from
     * the queue does not alter what forEach iterates.
     */
    fun updateReceivedFriendRequestsIfPresent(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        val matchingViews = visibleNotifications.mapNotNull {
            it as? FriendRequestReceivedNotificationView
        }.filter {
            it.requestCreated.account == account
        }
        matchingViews.forEach {
            it.updateRelationship(relationship)
        }
        if (relationship is IdRelationshipStatus.Strangers || relationship is IdRelationshipStatus.Acquaintance.Friends) {
            pendingNotifications.mapNotNull {
                it as? IdNotification.VisibleNotification.FriendRequestCreated
            }.filter {
                it.account == account
            }.forEach {
                pendingNotifications.remove(it)
            }
        }
    }

    /**
     * Any status other than DonationReceived drops queued donations for that shop item id; visible
     * ones are only updated.
     */
    fun updateReceivedDonationsIfPresent(id: String, status: IdShopItemStatus) {
        val matchingViews = visibleNotifications.mapNotNull {
            it as? DonationReceivedNotificationView
        }.filter {
            it.donationReceived.shopItem.id == id
        }
        matchingViews.forEach {
            it.updateShopItem(status)
        }
        if (status !is IdShopItemStatus.DonationReceived) {
            pendingNotifications.mapNotNull {
                it as? IdNotification.VisibleNotification.DonationReceived
            }.filter {
                it.shopItem.id == id
            }.forEach {
                pendingNotifications.remove(it)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touches the dialog's views do not handle return false and leave the timer alone.
        if (super.dispatchTouchEvent(ev)) {
            // Any handled touch keeps the top notification on screen longer
            visibleNotifications.firstOrNull()?.resetDismissTimer()
            return true
        }
        return false
    }

    /**
     * Lifecycle: created by notificationViewFor, inflated through onCreateView and onViewCreated,
     * given its view after layout, then repositioned by the dialog as the stack changes.
     */
    abstract class NotificationView(
            val dialog: NotificationDialog,
            val notification: IdNotification.VisibleNotification
    ) {

        /**
         * Read once per view, with 15000 ms when no remote value exists. A value of zero or less
         * turns auto-dismiss off for this view.
         */
        private val autoDismissDelay by lazy {
            SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.NOTIFICATION_AUTO_DISMISS_DELAY) ?: 15_000L
        }

        /**
         * Refreshes only on an actual change; while the view is null, refresh does nothing.
         */
        var view: View? = null
            set(value) {
                if (field != value) {
                    field = value
                    refresh()
                }
            }
        /**
         * -1 means not yet placed, and refresh skips negative positions. Each change to 0 restarts
         * the timer and calls onStart.
         */
        var positionInStack: Int = -1
            set(value) {
                if (field != value) {
                    field = value
                    refresh()
                    if (value == 0) {
                        resetDismissTimer()
                        onStart()
                    }
                }
            }

        /**
         * dismissAfter is an absolute wall-clock deadline in ms; dismissPromise is non-null while
         * a delay is pending.
         */
        var dismissAfter = 0L
        var dismissPromise: Deferred<Unit>? = null

        /**
         * Moves the deadline without cancelling the pending delay. With a 15000 ms delay and a
         * touch at 10 s, the deadline becomes 25 s; the first delay ends at 15 s and schedules the
         * remaining 10 s.
         */
        fun resetDismissTimer() {
            if (autoDismissDelay > 0L) {
                dismissAfter = System.currentTimeMillis() + autoDismissDelay
                startDismissTimer()
            }
        }

        /**
         * Only one delay is pending at a time. When it completes, it either dismisses with a slide
         * or waits again for the time left.
         */
        fun startDismissTimer() {
            if (dismissPromise == null) {
                dismissPromise = ofDelay(dismissAfter - System.currentTimeMillis()).successUiWith(this) { _, _ ->
                    dismissPromise = null
                    if (dismissAfter <= System.currentTimeMillis()) {
                        onDismiss()
                        dialog.removeNotificationWithSlide(this)
                    } else {
                        startDismissTimer()
                    }
                }
            }
        }

        private fun refresh() {
            view?.let { view ->
                val positionInStack = positionInStack.takeIf {
                    it >= 0
                } ?: return
                if (positionInStack == 0) {
                    // Only the top view gets a touch listener, built from dismiss and onClick;
                    // deeper views have theirs removed.
                    val swipeAndClickListener = SwipeAndClickListener(
                        view,
                        this::dismiss,
                        this::onClick)
                    view.setOnTouchListener(swipeAndClickListener)
                } else {
                    view.setOnTouchListener(null)
                }
                // max(1, ...) avoids division by zero before measurement. If getDp(10) is 10 and
                // getDp(8) is 8, a 300x100 view at position 1 gets scale 290/300 ≈ 0.967 and
                // translateY ≈ 100 - 96.7 + 8 = 11.3.
                val width = max(1, view.width)
                val height = max(1, view.height)
                val scale = max(0f, (width - getDp(10) * positionInStack) / width.toFloat())
                val translateY = height - scale * height + positionInStack * getDp(8)
                if (positionInStack < 3) {
                    view.visibility = View.VISIBLE
                    view.animate().alpha(1f).setDuration(300).setInterpolator(bezierEaseOut).scaleX(scale).scaleY(scale).translationY(translateY).start()
                } else {
                    view.visibility = View.INVISIBLE
                    view.alpha = 0f
                    view.scaleX = scale
                    view.scaleY = scale
                    view.translationY = translateY
                }
            }
        }

        /**
         * Removes at once, without an exit animation, after the onDismiss hook.
         */
        private fun dismiss() {
            onDismiss()
            dialog.removeNotificationView(this)
        }

        /**
         * Must return the view that the dialog adds to its root; the parent is passed for
         * inflation only.
         */
        abstract fun onCreateView(inflater: LayoutInflater, parent: ViewGroup) : View
        abstract fun onViewCreated(view: View)
        open fun onDismiss() {}
        /**
         * Called each time this notification becomes the top of the stack.
         */
        abstract fun onStart()
        open fun onClick() {}

    }

}
