/*
 * Shows the in-game invite-friends screen: the player's avatar, name and QR code, a badge with the
 * number of received friend requests, and buttons for code info, scanning a code, sharing an
 * invite link and opening the request list. Profile and friends listeners are subscribed on attach
 * and removed on detach. When the view is created they run once with the current state and a
 * friends fetch is started, so later updates arrive through the same listeners. BackStackEntry
 * tells the main activity how to lay out and navigate this screen.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.view.View

import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.getFrameOnScreen
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.widget.TextViewCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.canShowScanCode
import com.sellerex.id.util.dp
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Opens the code info popup anchored to the on-screen frame of the tapped view, passing whether
 * the resources are in mobile landscape.
 */
fun MainActivity.showMyCodeInfoDialogPopup(view: View) {
    val frameOnScreen = view.getFrameOnScreen()

    showPopupDialog(
        InfoDialogFragment.newInstance(frameOnScreen, R.layout.my_code_info_dialog_content, isMobileLandscape(resources))
    )
}

class IngameAddFriendsFragment : BaseFragment() {

    /**
     * Set when the share chooser is launched so further taps are ignored; cleared in onResume when
     * the user returns.
     */
    private var showingChooser = false

    /**
     * Ignores null profile data and calls arriving while the fragment is not added, so no view
     * work runs on a detached fragment.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { profileData ->
        if (profileData != null && isAdded) {
            val profile = profileData.profile
            if (profile != null) {
                view?.findViewById<MyAvatarView>(R.id.profile_image)?.setProfileImage(profile.image)

                view?.findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)?.let {
                    // The name falls back to the shared email, then the hashtag code of the scid,
                    // then the app account name.
                    it.text = profile.name ?: SupercellId.sharedServices.email
                        ?: profile.account.scid?.let { code -> HashTagCodeGenerator.toCode(code) } ?: profile.account.appAccount?.account
                }
                profile.qrCodeURL?.let { qrCodeURL ->
                    val qrCodeBitmap = NetworkUtil.getBitmap(qrCodeURL)
                    qrCodeBitmap?.successUiWith(this) { _, qrCodeBitmap1 ->
                        requireView().findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(qrCodeBitmap1)
                    }
                }
            }
        }
    }

    /**
     * Counts received invites only when friends loaded (Left); an error (Right) or no state yet
     * counts as zero. With 3 invites the badge shows 3 and the icon gets a 4 dp end margin; with 0
     * the badge is gone and the margin is 0.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { friends ->
        val requestCount = friends?.left?.receivedInvites?.size ?: 0
        view?.findViewById<TextView>(R.id.friend_requests_notification)?.apply {
            visibility = if (requestCount > 0) View.VISIBLE else View.GONE
            text = requestCount.toString()
        }

        view?.findViewById<ImageView>(R.id.add_friends_friend_requests_icon)?.apply {
            val rightMargin = if (requestCount > 0) 4.dp.roundToInt() else 0
            val marginLayoutParams = getMarginLayoutParams()
            marginLayoutParams?.let {
                // marginEnd exists only from API 17, so older versions set the right margin
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    it.marginEnd = rightMargin
                } else {
                    it.rightMargin = rightMargin
                }
            }

            // Reassigning the params is what makes the changed margin take effect.
            layoutParams = marginLayoutParams
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_add_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logged-out players see the game's app icon beside their name, logged-in ones the account
        // icon.
        val showGameLogo = !SupercellId.sharedServices.isLoggedIn

        requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)?.let { textView ->
            val textViewWR = WeakReference(textView)
            SupercellId.sharedServices.localAssets.getDrawable(if (showGameLogo) "AppIcon_${SupercellId.sharedServices.configuration.game}.png" else "AccountIcon.png") { d, _ ->
                // View already dead
                val tv = textViewWR.get() ?: return@getDrawable

                val typedValue = TypedValue()
                // id_icon_scale is an integer resource read as a float through TypedValue; it
                // scales the icon bounds below.
                tv.context.resources.getValue(R.integer.id_icon_scale, typedValue, true)
                val iconScale = typedValue.float

                // The bitmap is rewrapped with the text view's resources; a drawable that is not a
                // BitmapDrawable yields null. The game icon is 29 by 29 dp and the account icon 32
                // by 29 dp, each times iconScale, so a scale of 1.5 gives about 43.5 by 43.5 dp
                // for the game icon.
                val drawable = (d as? BitmapDrawable)
                    ?.let { BitmapDrawable(tv.context.resources, it.bitmap) }
                    ?.apply {
                        bounds = if (showGameLogo) {
                            Rect(
                                0, 0,
                                (29.dp * iconScale).roundToInt(),
                                (29.dp * iconScale).roundToInt()
                            )
                        } else {
                            Rect(
                                0, 0,
                                (32.dp * iconScale).roundToInt(),
                                (29.dp * iconScale).roundToInt()
                            )
                        }
                    }


                // Setting the start drawable waits until the text view has been laid out.
                tv.afterLaidOut {
                    TextViewCompat.setCompoundDrawablesRelative(tv, drawable, null, null, null)
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.my_code_info_button)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "My QR code info")
            getMainActivity(this)?.let { mainActivity ->
                mainActivity.showMyCodeInfoDialogPopup(it)
            }
        }

        // The scan entry is hidden entirely when the context cannot show the code scanner.
        if (view.context.canShowScanCode) {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code)?.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Scan QR code")
                getMainActivity(this)?.push(ScanCodeFragment.BackStackEntry())
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code)?.visibility = View.GONE
        }


        requireView().findViewById<LinearLayout>(R.id.share_invite)?.setOnClickListener {
            if (showingChooser) return@setOnClickListener
            SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Share invite")
            // Without a universal link nothing is shared and showingChooser stays false, so the
            // button keeps working.
            val universalLink = SupercellId.sharedServices.profile.state?.profile?.universalLink ?: return@setOnClickListener
            showingChooser = true
            getMainActivity(this)?.let {
                // Shares the link as plain text; the chooser title falls back to an empty string
                // when the localized string is missing.
                ShareCompat.IntentBuilder.from(it)
                    .setType("text/plain")
                    .setChooserTitle(SupercellId.sharedServices.localAssets.instantString("account_invite_friends_share_title") ?: "")
                    .setText(universalLink)
                    .startChooser()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.friend_requests)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Friend requests")
            getMainActivity(this)?.push(IngameFriendRequestsFragment.BackStackEntry())
        }

        // Renders whatever profile and friends state already exists, then requests a fresh friends
        // list, whose result reaches onFriendsChange.
        onProfileChange(SupercellId.sharedServices.profile.state)
        onFriendsChange(SupercellId.sharedServices.friends.state)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to this screen after the chooser closes allows sharing again.
        showingChooser = false
        SupercellId.sharedServices.analytics.trackView("In-Game - Invite Friends")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Listeners live from attach to detach, longer than the view; onProfileChange checks
        // isAdded and both use null-safe view lookups.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
    }

    override fun onDetach() {
        super.onDetach()
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
    }

    /**
     * Portrait header; the separator id is listed as a shared element for transitions.
     */
    class HeadFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(R.id.ingame_head_separator)
        }
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_ingame_add_friend_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Title and separator are registered as transition views before the base class's own
            // onViewCreated runs.
            setTransitionViews(listOfNotNull(requireView().findViewById<TextView>(R.id.ingame_head_title_text_view), requireView().findViewById<View>(R.id.ingame_head_separator)))
            super.onViewCreated(view, savedInstanceState)
        }
    }

    /**
     * Describes this screen to the back stack; it carries no state, so parcelling writes nothing
     * and restoring creates a new entry.
     */
    class BackStackEntry() : BackStack.Entry() {
        override val slideOnEnter: Boolean
            get() = true

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = IngameAddFriendsFragment::class.java

        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int {
            // Roots at least 600 dp tall get a top margin of 10% of their height, e.g. 2000 px
            // gives 200 px; shorter roots get none.
            return if (rootHeight >= 600.dp.roundToInt()) (rootHeight * 0.1f).roundToInt() else 0
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int) =
            ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)

        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + 68.dp.roundToInt()
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // The screen is backable when it is not the first back stack entry. Landscape gets a
            // back or close control; portrait gets a back variant, or the plain light navigation
            // when this entry is first.
            val isBackable = mainActivity.backStackEntries.firstOrNull() != this
            if (isBackable && mainActivity.resources.isMobileLandscape) {
                return LandscapeBackNavigationFragment::class.java
            }
            return if (mainActivity.resources.isMobileLandscape) {
                LandscapeCloseNavigationFragment::class.java
            } else if (isBackable) {
                LightBackNavigationFragment::class.java
            } else {
                LightNavigationFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                ProfileLandscapeHeadFragment::class.java
            } else {
                HeadFragment::class.java
            }
        }

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = false

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
