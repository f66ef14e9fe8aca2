/*
 * Provides an Activity helper that re-queues a notification after half a second, and a
 * notification view for an incoming friend request with reject, accept and okay buttons. Accepting
 * starts a request and races it against a one-second timer through a CompletableDeferred, and
 * whichever completes it first decides what happens. If the answer wins, the result is shown in
 * place. If the timer wins, the view fades out, and a second subscription on the activity re-sends
 * the notification with the accept result attached, which onViewCreated then shows at once. Once a
 * result is shown, the view removes itself after three seconds.
 */
package com.sellerex.id.ui.ingame.notification

import android.app.Activity
import android.os.Handler

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification

import java.lang.ref.WeakReference
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.Either
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

/**
 * The activity is held weakly, so the pending callback does not keep it alive; if it is gone after
 * the 500 ms delay, the notification is dropped. The Handler is created inside runOnUiThread, so
 * it posts to the main looper.
 */
internal fun Activity.sendDelayedNotification(notification: IdNotification) {
    val weakSelf = WeakReference(this)
    runOnUiThread {
        Handler().postDelayed({
            weakSelf.get()?.apply {
                SupercellId.sharedServices.notificationQueue.handleNotification(this, notification)
            }
        }, 500)
    }
}

internal class FriendRequestReceivedNotificationView(
        dialog: NotificationDialog,
        val requestCreated: IdNotification.VisibleNotification.FriendRequestCreated
) : NotificationDialog.NotificationView(dialog, requestCreated) {

    /**
     * The display name falls back from the notification's name, to the scid passed through
     * HashTagCodeGenerator.toCode, to the app account, and finally to an empty string.
     */
    private val name = requestCreated.name ?: requestCreated.account.scid?.let { HashTagCodeGenerator.toCode(it) }
    ?: requestCreated.account.appAccount?.account ?: ""
    /**
     * Set when accept is pressed, so a Friends relationship update that arrives while the request
     * is running does not remove the view before the result can be shown.
     */
    private var waitingAcceptResult = false

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_friend_request_received, parent, false)
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        view.findViewById<ImageView>(R.id.gameIconView).apply {
            setSrcKey("AppIcon_${SupercellId.sharedServices.configuration.game}.png")
        }

        view.findViewById<ShapeableImageView>(R.id.friendImageView).apply {
            setProfileImage(requestCreated.image)
        }

        view.findViewById<TextView>(R.id.messageTextView).applyFont(R.font.supercell_text_android_md)
        // The name fills the "player" placeholder in bold and black; the surrounding text keeps
        // the medium font set just above.
        view.findViewById<TextView>(R.id.messageTextView)
                .setTextKey("ingame_friend_request_received_notification_message",
                        "player" to SpannableStringBuilder().appendText(name,
                                CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                )
        // textDirection exists only from API 17. The direction is forced from the configuration's
        // RTL flag rather than taken from the text's content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.findViewById<TextView>(R.id.messageTextView)
                    .textDirection = if (SupercellId.sharedServices.configuration.isRTL)
                View.TEXT_DIRECTION_RTL
            else View.TEXT_DIRECTION_LTR
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_received_notification_reject_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // Both buttons are disabled first, so a second tap cannot send another reject or
                // an accept.
                isEnabled = false
                view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false

                SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification",
                        "click", "Decline")

                // The view fades out before rejectRequest is called, and the reject outcome is not
                // observed here.
                dialog.removeNotificationWithFadeOut(this@FriendRequestReceivedNotificationView)
                SupercellId.sharedServices.friends.rejectRequest(requestCreated.account)
            }
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_received_notification_accept_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // Disabling both buttons blocks a second accept or a reject while the request is
                // running; showAcceptResult later hides them.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
                isEnabled = false

                SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification",
                        "click", "Accept")

                acceptRequest()
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_received_notification_ok_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification",
                        "click", "Okay")
                dialog.removeNotificationWithFadeOut(this@FriendRequestReceivedNotificationView)
            }
        }

        // acceptResult is present only on a notification re-sent after the timer won. Showing it
        // here skips the reject and accept step.
        requestCreated.acceptResult?.let {
            showAcceptResult(view, it)
        }
    }

    /**
     * Tapping the body removes the notification and opens the sender's public profile from the
     * account, name and image in the notification.
     */
    override fun onClick() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification",
                "click", "Player Profile")
        dialog.removeNotificationWithFadeOut(this)
        SupercellId.present(dialog.activity, PresentationInfo.PublicProfile(
                null,
                requestCreated.account,
                requestCreated.name,
                requestCreated.image,
                null
        ))
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification",
                "show")
    }

    /**
     * Strangers always removes the view, and Friends removes it only when no accept is pending.
     * Every other status leaves the view in place.
     */
    fun updateRelationship(relationship: IdRelationshipStatus) {
        when (relationship) {
            is IdRelationshipStatus.Strangers -> dialog.removeNotificationWithFadeOut(this)
            is IdRelationshipStatus.Acquaintance.Friends -> if (!waitingAcceptResult) {
                dialog.removeNotificationWithFadeOut(this)
            }
            else -> {}
        }
    }

    private fun acceptRequest() {
        waitingAcceptResult = true
        val weak = WeakReference(this)
        // complete and completeExceptionally return true only for the first caller, so exactly one
        // of the timer, the success callback or the failure callback gets to act.
        val delayedFillInProfile = CompletableDeferred<Boolean>()
        // If view is null, no timer is posted, and only the request's own answer can complete the
        // deferred.
        view?.postDelayed({
            // The timer wins when the request has not answered within 1000 ms. Completing with
            // CancellationException makes the deferred count as cancelled, which the activity
            // subscription checks.
            if (delayedFillInProfile.completeExceptionally(CancellationException())) {
                weak.get()?.let { self ->
                    self.dialog.removeNotificationWithFadeOut(self)
                }
            }
        }, 1000)

        val acceptResult = SupercellId.sharedServices.friends.acceptRequest(requestCreated.account)

        // This subscription updates the view in place only if the request answered before the
        // timer, and only while the view still exists.
        acceptResult.subscribeUiWith(this, success = { receiver, idPublicProfile ->
            if (delayedFillInProfile.complete(true)) {
                receiver.view?.let {
                    receiver.showAcceptResult(it, Either.Left(idPublicProfile))
                }
            }
        }, fail = { receiver, exception ->
            if (delayedFillInProfile.complete(false)) {
                receiver.view?.let {
                    receiver.showAcceptResult(it, Either.Right(exception))
                }
            }
        })

        // Bound to the activity, this subscription can still run after the view is gone. It acts
        // only when the timer already cancelled the deferred, and it re-sends the notification
        // carrying the result.
        acceptResult.subscribeUiWith(dialog.activity, success = { activity, idPublicProfile ->
            // if completed back to activity after dialog dismissed
            if (delayedFillInProfile.isCancelled) {
                activity.sendDelayedNotification(requestCreated.withAcceptResult(Either.Left(idPublicProfile)))
            }
        }, fail = { activity, exception ->
            // if completed back to activity after dialog dismissed
            if (delayedFillInProfile.isCancelled) {
                activity.sendDelayedNotification(requestCreated.withAcceptResult(Either.Right(exception)))
            }
        })
    }

    /**
     * On success the accepted message is shown with the styled name. On failure NormalizedError
     * supplies text keys for the message and the OK button. In both cases accept and reject become
     * INVISIBLE, which keeps their layout space, and OK appears. Removal is scheduled after 3000
     * ms through a weak reference, so a view that is already gone is left alone.
     */
    private fun showAcceptResult(view: View, acceptResult: Either<IdPublicProfile, Exception>) {
        if (acceptResult is Either.Left) {
            view.findViewById<TextView>(R.id.messageTextView).setTextKey(
                    "ingame_friend_request_received_notification_message_accepted",
                    "player" to SpannableStringBuilder().appendText(name,
                            CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                            ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            )
        } else if (acceptResult is Either.Right) {
            val error = NormalizedError.from(acceptResult.value)
            view.findViewById<TextView>(R.id.messageTextView).setTextKey(error.textKey)
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setTextKey(error.buttonKey)
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).visibility = View.INVISIBLE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).visibility = View.INVISIBLE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).visibility = View.VISIBLE
        val weak = WeakReference(this)
        view.postDelayed({
            weak.get()?.let { self ->
                self.dialog.removeNotificationWithFadeOut(self)
            }
        }, 3000)
    }

}
