/*
 * Runs the invite-friends screen: a QR code image taken from the current profile, a code-info
 * button, optional scan and in-game friends rows, a share button that sends the profile's
 * universal link through a system chooser, and a badge with the unseen in-game friends count. The
 * nested BackStackEntry tells MainActivity how to size the head and panel and which head and
 * navigation fragments go with this body. The fragment subscribes to the profile, client state and
 * friends streams in onAttach and removes the same callbacks in onDetach. onViewCreated wires the
 * views and then applies the states held at that moment. The showingChooser flag blocks repeated
 * share taps until onResume clears it.
 */
package com.sellerex.id.ui.invitefriends

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ClientState
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.canShowScanCode
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.view.SubPageTabLayout

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

class InviteFriendsFragment : BaseFragment() {
    /**
     * Set to true when a share link exists and the chooser is about to open; reset in onResume, so
     * taps made before the screen returns to the foreground are ignored.
     */
    private var showingChooser = false

    /**
     * Holds no state: writeToParcel writes nothing and CREATOR builds a fresh entry, so a restored
     * back stack rebuilds the same screen.
     */
    class BackStackEntry() : BackStack.Entry() {
        override val slideOnEnter: Boolean
            get() = true

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = InviteFriendsFragment::class.java

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean =
            !isMobileLandscape(mainActivity.resources)

        /**
         * Panel margin and head width reuse ProfileLandscapeHeadFragment's layout math, so this
         * screen lines up with the profile landscape layout.
         */
        override fun panelLeftMargin(
            mainActivity: MainActivity,
            rootWidth: Int,
            leftInset: Int,
            rightInset: Int
        ): Int =
            ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)

        /**
         * Adds the top inset to the narrow or wide head height, rounded; for example, an inset of
         * 24 and a wide height of 180.4 give 24 + 180 = 204.
         */
        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ): Int =
            topInset + (if (isSmallScreen(mainActivity.resources)) HeadFragments.narrowHeight else HeadFragments.wideHeight).roundToInt()

        override fun headWidth(
            mainActivity: MainActivity,
            contentAreaWidth: Int,
            startInset: Int,
            endInset: Int
        ): Int =
            ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (isMobileLandscape(mainActivity.resources)) {
                LandscapeBackNavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }

        /**
         * The mobile-landscape test comes first, so a small phone held in landscape gets the
         * landscape profile head and not the narrow one.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            if (isMobileLandscape(mainActivity.resources)) ProfileLandscapeHeadFragment::class.java
            else if (isSmallScreen(mainActivity.resources)) LoggedInNarrowHeadFragment::class.java
            else LoggedInHeadFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Builds the tab strip with one tab, titled by this localization key.
        initSingleSubPageTabButton(requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs), "account_invite_friends_title")

        // Weak reference so the pending callback doesn't keep the fragment alive
        val weakThis = WeakReference(this)
        // The game name arrives later; if the fragment or its view no longer exists by then, the
        // null-checked chain skips the title update.
        SupercellId.sharedServices.configuration.gameLocalizedName { gameName ->
            weakThis.get()?.view?.findViewById<TextView>(R.id.invite_ingame_friends_title)?.let { textView ->
                textView.setTextKey("account_invite_friends_ingame_title", "game" to gameName)
            }
        }

        requireView().findViewById<ImageButton>(R.id.my_code_info_button)?.setOnClickListener { btn ->
            SupercellId.sharedServices.analytics.trackEvent(
                "Invite Friends",
                "click",
                "My QR code info"
            )
            // When mainActivity is null, the click stops after the analytics event.
            val mainActivity = this@InviteFriendsFragment.mainActivity ?: return@setOnClickListener
            mainActivity.showMyCodeInfoDialogPopup(btn)
        }

        // When canShowScanCode is false, the scan row is set to GONE, so it takes no space and
        // gets no click listener.
        if (view.context.canShowScanCode) {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent(
                    "Invite Friends",
                    "click",
                    "Scan QR code"
                )
                val mainActivity = this@InviteFriendsFragment.mainActivity ?: return@setOnClickListener
                mainActivity.push(ScanCodeFragment.BackStackEntry())
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code).let {
                it.visibility = View.GONE
            }
        }

        requireView().findViewById<LinearLayout>(R.id.share_invite).setOnClickListener {
            // Stops a second chooser from opening while the first is still pending or shown.
            if (showingChooser) return@setOnClickListener
            SupercellId.sharedServices.analytics.trackEvent(
                "Invite Friends",
                "click",
                "Share invite"
            )
            // Nothing is shared when the profile state, the profile or its universal link is null;
            // the flag is set only when a link exists.
            SupercellId.sharedServices.profile.state?.profile?.universalLink?.let { universalLink ->
                showingChooser = true
                mainActivity?.let { mainActivity ->
                    ShareCompat.IntentBuilder.from(mainActivity)
                        .setType("text/plain")
                        .setChooserTitle(SupercellId.sharedServices.localAssets.instantString("account_invite_friends_share_title") ?: "")
                        .setText(universalLink)
                        .startChooser()
                }
            }
        }

        // When in-game friends are disabled, the row is hidden and never gets a click listener.
        if (SupercellId.isIngameFriendsEnabled()) {
            requireView().findViewById<ConstraintLayout>(R.id.invite_ingame_friends).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent(
                    "Invite Friends",
                    "click",
                    "Invite in-game friends"
                )
                val mainActivity = this@InviteFriendsFragment.mainActivity ?: return@setOnClickListener
                mainActivity.push(IngameFriendsFragment.BackStackEntry())
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.invite_ingame_friends).let {
                it.visibility = View.GONE
            }
        }

        // Fills the QR code and the badge from the current states now that the views exist,
        // without waiting for the next stream update.
        onProfileChange(SupercellId.sharedServices.profile.state)
        onFriendsChange(SupercellId.sharedServices.friends.state)
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the chooser resumes the fragment, which lets the share button work
        // again.
        showingChooser = false
        SupercellId.sharedServices.analytics.trackView("Invite Friends")
    }

    override fun onDetach() {
        // These must be the same lambda instances passed to onNextUi in onAttach; they are stored
        // in vals, so unsubscribing matches them.
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        SupercellId.sharedServices.clientState.unsubscribeOnNext(onClientStateChanged)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDetach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.clientState.onNextUi(onClientStateChanged)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
    }

    /**
     * Returns early when the fragment isn't added. A null profile skips both the image and the
     * badge; a null qrCodeURL skips only the image. The bitmap is applied on the UI thread through
     * successUiWith, which gets the fragment passed in.
     */
    private val onProfileChange: (data: ProfileData?) -> Unit = { data ->
        if (isAdded) {
            data?.profile?.let { profile ->
                profile.qrCodeURL?.let { qrCodeUrl ->
                    NetworkUtil.getBitmap(qrCodeUrl)?.successUiWith(this@InviteFriendsFragment) { fragment, bitmap ->
                        fragment.requireView().findViewById<ImageView?>(R.id.qr_code)?.setImageBitmap(bitmap)
                    }
                }
                updateUnseenIngameFriendsCount(data)
            }
        }
    }

    /**
     * Ignores its payload and recomputes the badge from the current profile state, because the
     * count is read from shared services.
     */
    private val onFriendsChange: (friends: Either<IdFriends, NormalizedError>?) -> Unit = {
        updateUnseenIngameFriendsCount(SupercellId.sharedServices.profile.state)
    }

    /**
     * The client state value is also unused; any change refreshes the badge the same way.
     */
    private val onClientStateChanged: (state: ClientState?) -> Unit = {
        updateUnseenIngameFriendsCount(SupercellId.sharedServices.profile.state)
    }

    /**
     * Does nothing without profile data or when the fragment isn't added. For example, a count of
     * 3 shows the badge with "3"; a count of 0 hides it with GONE, though its text is still set to
     * "0".
     */
    private fun updateUnseenIngameFriendsCount(data: ProfileData?) {
        data ?: return
        if (!isAdded) return
        val unseenCount = SupercellId.sharedServices.unseenInGameFriendsCount
        // view is null once the fragment's view is destroyed, so the badge update is skipped then.
        view?.findViewById<TextView?>(R.id.invite_ingame_friends_notification)?.let { view ->
            view.visibility = if (unseenCount > 0) View.VISIBLE else View.GONE
            view.text = unseenCount.toString()
        }
    }
}
