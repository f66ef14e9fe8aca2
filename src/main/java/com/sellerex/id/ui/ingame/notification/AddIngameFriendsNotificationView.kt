/*
 * Shows an in-game notification that invites a logged-in player to add in-game friends, or asks a
 * logged-out player to connect first. Two values are computed once at construction: the login
 * state and whether a Facebook warning applies. They drive every later choice: onCreateView picks
 * the layout, onViewCreated picks text keys, fonts and the button label, and the click handler
 * picks the acknowledged event, the analytics label and the screen to present. onStart only logs a
 * show event. A click acknowledges the notification with its token, opens the next screen and
 * fades this notification out of the dialog.
 */
package com.sellerex.id.ui.ingame.notification

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.setTouchListener
import kotlinx.android.synthetic.main.dialog_notification_add_ingame_friends_logged_in.view.*

class AddIngameFriendsNotificationView(
        dialog: NotificationDialog, 
        val addIngameFriends: IdNotification.VisibleNotification.AddIngameFriends
) : NotificationDialog.NotificationView(dialog, addIngameFriends) {

    // Read once when the view is built, so logging in or out while the notification is on screen
    // does not change its texts or its click behaviour.
    private val loggedIn = SupercellId.sharedServices.isLoggedIn
    // The remote flag is checked first, and && short-circuits, so the friend-list comparison in
    // hasFacebookFriendsToAdd runs only when the flag is on.
    private val showFacebookWarning = SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED) && hasFacebookFriendsToAdd()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The plain layout is used only when the player is logged out and no warning is shown.
        // Every other case uses the logged-in layout, including a logged-out player who sees the
        // warning: loggedIn=false and showFacebookWarning=true still inflate
        // dialog_notification_add_ingame_friends_logged_in.
        return inflater.inflate(
                if (!loggedIn && !showFacebookWarning) R.layout.dialog_notification_add_ingame_friends
                else R.layout.dialog_notification_add_ingame_friends_logged_in, parent, false
        )
    }

    override fun onViewCreated(view: View) = with(view) {
        dialogContainer.addDropShadow()

        gameIconView.setSrcKey("id_logo_big.png")
        logoImageView.setSrcKey("add_friends_deco.png")

        val game = SupercellId.sharedServices.configuration.game

        // The warning picks the _fb key variants and login state picks add versus connect, giving
        // four combinations. For example, warning on and logged out gives the connect_heading_fb
        // and connect_message_fb keys.
        val (headingKey, messageKey) = when {
            showFacebookWarning -> Pair(
                    if (loggedIn) "ingame_add_ingame_friends_notification_add_heading_fb" else "ingame_add_ingame_friends_notification_connect_heading_fb",
                    if (loggedIn) "ingame_add_ingame_friends_notification_add_message_fb" else "ingame_add_ingame_friends_notification_connect_message_fb"
            )
            else -> Pair(
                    if (loggedIn) "ingame_add_ingame_friends_notification_add_heading" else "ingame_add_ingame_friends_notification_connect_heading",
                    if (loggedIn) "ingame_add_ingame_friends_notification_add_message" else "ingame_add_ingame_friends_notification_connect_message"
            )
        }

        titleTextView.setTextKey(headingKey)
        // textDirection exists only from API 17, so older devices keep the default direction. The
        // direction comes from the configured isRTL flag, not from the device locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) titleTextView?.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        messageTextView.setTextKey(messageKey)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) messageTextView.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        // The safe calls let these warning lines do nothing when the inflated layout has no
        // warning view. The key ends with the configured game value. The text is set even when the
        // view is then hidden.
        warningTextView?.setTextKey("ingame_add_ingame_friends_notification_warning_fb_${game}")
        warningTextView?.visibility = if (showFacebookWarning) View.VISIBLE else View.GONE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) warningTextView?.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        warningTextView?.applyFont(R.font.supercell_text_android_md)

        button.applyFont(R.font.supercell_text_android_bd)

        // Titles are bold in both states. Only the message font differs: bold when logged in,
        // medium when logged out.
        if (loggedIn) {
            titleTextView.applyFont(R.font.supercell_text_android_bd)
            messageTextView.applyFont(R.font.supercell_text_android_bd)
            button.setTextKey("ingame_add_ingame_friends_notification_add_btn")
        } else {
            titleTextView.applyFont(R.font.supercell_text_android_bd)
            messageTextView.applyFont(R.font.supercell_text_android_md)
            button.setTextKey("ingame_add_ingame_friends_notification_connect_btn")
        }

        button.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        button.setOnClickListener {
            // Disabling the button first stops a second tap from acknowledging and presenting
            // twice while the fade-out runs.
            button.isEnabled = false
            SupercellId.sharedServices.eventApi.setAcknowledged(
                    event = if (loggedIn) "add" else "connect",
                    token = addIngameFriends.token
            )
            SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "click", if (loggedIn) "Add" else "Connect")
            if (loggedIn) {
                SupercellId.present(dialog.activity, PresentationInfo.IngameFriends)
            } else {
                SupercellId.present(dialog.activity, PresentationInfo.Connect)
            }
            // The notification is removed only after the next screen has been requested, so the
            // acknowledgement, the analytics event and the presentation all happen before the fade
            // starts.
            dialog.removeNotificationWithFadeOut(this@AddIngameFriendsNotificationView)
        }
    }

    // Returns true when some in-game friend is a Facebook friend whose account is not already a
    // Supercell ID friend or invitee. If the friends state has no left value, every Facebook
    // in-game friend counts. Example: in-game friends A and B are both Facebook friends and only A
    // is an ID friend, so B is not in the set and the result is true.
    private fun hasFacebookFriendsToAdd(): Boolean {
        val idFriends = SupercellId.sharedServices.friends.state?.left
        val ingameFriends = SupercellId.getIngameFriends()

        if (idFriends == null) {
            return ingameFriends.any { it.isFacebookFriend }
        }

        // Sent invites are added so that players already invited do not trigger the warning.
        val supercellFriends = idFriends.friends + idFriends.sentInvites

        val idFriendSet = supercellFriends.map { it.account }.toSet()

        return ingameFriends.any { it.isFacebookFriend && !idFriendSet.contains(it.account) }
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "show")
    }
}
