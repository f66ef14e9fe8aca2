/*
 * Builds the landscape head panel for a logged-in profile: avatar, name, online status, QR code,
 * tab bar, and settings and messages buttons with count badges. onViewCreated subscribes three
 * callbacks to the profile, friends and shop streams, and onDestroyView removes them; each
 * callback rewrites its views from the new state. The selected tab lives in selectedTab, which is
 * saved to and restored from the bundle and reapplied in onStart. After each enter animation,
 * updateUI checks the back stack for invite-friends entries, swaps the tab views for the QR views,
 * and moves the toolbar guide. Companion functions compute the panel margin and head width from
 * the root width and insets.
 */
package com.sellerex.id.ui

import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.settings.SettingsFragment
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.linear
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.invitefriends.showMyCodeInfoDialogPopup
import com.sellerex.id.ui.profile.countPasses
import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.getDp
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.setTabButtonSelection as updateTabSelection
import com.sellerex.id.util.initTabButtons as setupTabButtons
import com.sellerex.id.util.updateTabButtons
import com.sellerex.id.util.jumpIcons
import com.sellerex.id.util.endMargin
import com.sellerex.id.util.endPadding
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Reuses the first back stack entry when it is already a SettingsFragment entry, keeping that
 * entry, and otherwise passes a new one to resetTo; the two functions below do the same for their
 * own types.
 */
internal fun MainActivity.resetToSettings() {
	resetTo(backStackEntries.firstOrNull() as? SettingsFragment.BackStackEntry ?: SettingsFragment.BackStackEntry())
}

internal fun MainActivity.resetToMessages() {
	resetTo(backStackEntries.firstOrNull() as? MessagesFragment.BackStackEntry ?: MessagesFragment.BackStackEntry())
}

internal fun MainActivity.resetToProfile() {
	resetTo(backStackEntries.firstOrNull() as? ProfileFragment.BackStackEntry ?: ProfileFragment.BackStackEntry())
}

class ProfileLandscapeHeadFragment : BaseFragment() {

    /**
     * Tab index, or SETTINGS_TAB_INDEX or MESSAGES_TAB_INDEX, restored in onViewStateRestored and
     * applied in onStart.
     */
    private var selectedTab = 0
    /**
     * Written only on the pager-less tap path of initTabButtons; nothing in this class reads it.
     */
    var pendingTabSelection: Int? = null

    /**
     * Stored as a val so that onDestroyView can unsubscribe the same function object. The status
     * dot stays enabled unless the profile marks itself forced offline; a null profile leaves it
     * enabled. The name falls back from the profile name to the shared email, then the code from
     * scid, then the app account, and is null if all are missing.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { data ->
        val profile = data?.profile
        if (profile == null || profile.needsOnboarding) {
            // The content is hidden when there is no profile or it still needs onboarding.
            this@ProfileLandscapeHeadFragment.requireView()
                .findViewById<RelativeLayout>(R.id.head_profile_content)?.visibility = View.GONE
        } else {
            this@ProfileLandscapeHeadFragment.requireView()
                .findViewById<RelativeLayout>(R.id.head_profile_content)?.visibility = View.VISIBLE
        }

        this@ProfileLandscapeHeadFragment.requireView()
            .findViewById<ImageView>(R.id.head_online_status_indicator)?.isEnabled =
            profile?.forcedOfflineStatus != true

        this@ProfileLandscapeHeadFragment.requireView()
            .findViewById<TextView>(R.id.head_online_status_text)?.apply {
                // The status text fades in after 50 ms when the profile is present and not forced
                // offline, and fades out at once otherwise.
                animate()
                    .alpha(if (profile != null && !profile.forcedOfflineStatus) 1f else 0f)
                    .setStartDelay(if (profile != null && !profile.forcedOfflineStatus) 50 else 0)
                    .setDuration(100)
                    .setInterpolator(linear)
                    .start()
            }

        this@ProfileLandscapeHeadFragment.requireView()
            .findViewById<MyAvatarView>(R.id.head_profile_image)?.setProfileImage(profile?.image)

        this@ProfileLandscapeHeadFragment.requireView()
            .findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.text = (profile?.name
                ?: SupercellId.sharedServices.email
                ?: profile?.account?.scid?.let { HashTagCodeGenerator.toCode(it) }
                ?: profile?.account?.appAccount?.account)

        if (profile != null) {
            profile.qrCodeURL?.let {
                // The load is asynchronous; the callback gets the fragment back and looks up its
                // view again, which may be null by then.
                NetworkUtil.getBitmap(it)?.successUiWith(this) { fragment, bitmap ->
                    fragment.view?.findViewById<ImageView>(R.id.head_qr_code)?.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Friends changes only affect the messages badge, which counts received invites.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = {
        updateMessagesCount()
    }

    private val onShopChanged: (ShopData?) -> Unit = {
        this@ProfileLandscapeHeadFragment.requireView()
            .findViewById<View>(R.id.head_tab_my_games)
            ?.findViewById<TextView>(R.id.tab_indicator)
            ?.apply {
                // A missing shop state counts as zero passes, so the badge is hidden.
                val count = it?.countPasses() ?: 0
                if (count > 0) {
                    visibility = View.VISIBLE
                    // A count of 150 shows "99+" and 7 shows "7".
                    text = if (count > 99) "99+" else count.toString()
                } else {
                    visibility = View.GONE
                }
            }

        updateMessagesCount()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Without the key, selectedTab keeps its current value (0 on a new instance).
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_TAB)) {
            selectedTab = savedInstanceState.getInt(SELECTED_TAB)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_head_logged_in_landscape, container, false)
        // Reset for each new view, so updateUI compares against this view's state and not the
        // previous view's.
        showQrCode = false
        return view
    }

    private var showQrCode = false
    /**
     * Kept so that a new guide animation can cancel one still running.
     */
    private var toolbarGuideAnimator: ValueAnimator? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.head_settings_button)?.setOnClickListener {
            // The negative index marks the settings button as selected before the stack is reset
            // to settings.
            setTabButtonSelection(SETTINGS_TAB_INDEX)
            mainActivity?.resetToSettings()
        }

        requireView().findViewById<ImageButton>(R.id.head_messages_button)?.setOnClickListener {
            setTabButtonSelection(MESSAGES_TAB_INDEX)
            mainActivity?.resetToMessages()
        }

        requireView().findViewById<ImageButton>(R.id.head_my_code_info_button)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "My QR code info")
            mainActivity?.showMyCodeInfoDialogPopup(it)
        }

        // The avatar opens the image editor only when logged in at view creation.
        if (SupercellId.sharedServices.isLoggedIn) {
            requireView().findViewById<MyAvatarView>(R.id.head_profile_image)?.setOnClickListener {
                mainActivity?.push(ProfileImageEditorFragment.BackStackEntry())
            }
        }

        val loggingOut = !SupercellId.sharedServices.isLoggedIn
        requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.let {
            // Held weakly, so the asynchronous drawable callback does not keep the text view alive
            // after the view is destroyed.
            val headProfileRef = WeakReference(it)

            // Logged out shows the configured game's app icon; logged in shows the account icon.
            val iconFilename =
                if (loggingOut) "AppIcon_${SupercellId.sharedServices.configuration.game}.png"
                else "AccountIcon.png"

            SupercellId.sharedServices.localAssets.getDrawable(iconFilename) { drawable, _ ->
                headProfileRef.get()?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
        }

        // This head has no pager, so tab taps take the pending-selection path in initTabButtons.
        initTabButtons(null)

        if (resources.isMobileLandscape) {
            val shadowWidth = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

            view.findViewById<FrameLayout>(R.id.root)?.let {
                // A negative end margin with end padding of the same width lets the background run
                // under the shadow while the content stays in place.
                it.endMargin = -shadowWidth
                it.endPadding += shadowWidth
            }

            view.findViewById<RelativeLayout>(R.id.head_profile_content)?.let {
                it.endMargin = -shadowWidth
                it.endPadding += shadowWidth
            }

            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.endMargin = -shadowWidth

            val tabInsetEnd = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
                (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }.forEach {
                    // With a shadow of 8 px and an inset of 12 px, each tab gets an end margin of
                    // -4 px.
                    it.endMargin = -tabInsetEnd + shadowWidth
                }
            }
        }

        // The callbacks use requireView, so they are registered only once the view exists.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.shop.onNextUi(onShopChanged)

        // Friends are always requested; shop items only when logged in.
        SupercellId.sharedServices.friends.getFriends()
        if (SupercellId.sharedServices.isLoggedIn) {
            SupercellId.sharedServices.shop.getShopItems()
        }

        requireView().findViewById<MyAvatarView>(R.id.head_profile_image).addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val indicator = requireView().findViewById<ImageView>(R.id.head_online_status_indicator)
            // Posted out of the layout callback, as afterLaidOut does: a layout asked for within
            // it is dropped, which left the dot at 1 px.
            v.post { IndicatorUtil.updateSize(indicator, v) }
        }

        requireView().findViewById<RelativeLayout>(R.id.head_profile_content).addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            // Re-measure the name when the available width changes
            if (right - left != oldRight - oldLeft) {
                requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.requestLayout()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Reapplies the tab kept in selectedTab to the buttons on every start, covering a restored
        // state.
        setTabButtonSelection(selectedTab)
    }

    override fun onDestroyView() {
        // Removed before super, since a callback arriving after this point would call requireView
        // and throw.
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChanged)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SELECTED_TAB, selectedTab)
        super.onSaveInstanceState(outState)
    }

    override fun animateIn(view: View, animation: EnterTransition, pushOperation: Boolean) {
        super.animateIn(view, animation, pushOperation)
        // After layout, the QR/tab swap animates only for PAGE_CHANGED; other transitions switch
        // at once.
        view.afterLaidOut {
            updateUI(animation == EnterTransition.PAGE_CHANGED)
        }
    }

    private fun updateUI(animate: Boolean) {
        val oldShowQrCode = showQrCode
        val activity = mainActivity
        // The QR code is shown when any back stack entry is an invite-friends or in-game
        // add-friends page.
        showQrCode = activity?.backStackEntries?.any {
            it is InviteFriendsFragment.BackStackEntry || it is IngameAddFriendsFragment.BackStackEntry
        } ?: false

        // Runs before the early return, because the guide also depends on layout direction and
        // fullscreen state, not only on showQrCode.
        updateTopGuide(animate)

        if (showQrCode == oldShowQrCode) return

        val tabViews = listOfNotNull<View>(
            requireView().findViewById(R.id.head_messages_button),
            requireView().findViewById(R.id.head_messages_indicator_container),
            requireView().findViewById(R.id.head_settings_button),
            requireView().findViewById(R.id.head_tab_bar_divider),
            requireView().findViewById(R.id.head_tab_bar_background),
            requireView().findViewById(R.id.head_tab_bar)
        )
        val qrViews = listOfNotNull<ImageView>(
            requireView().findViewById(R.id.head_my_code_info_button),
            requireView().findViewById(R.id.head_qr_code)
        )

        // "to" is the tab group's final visibility and "from" is the QR group's, which is always
        // the opposite.
        val toVisibility = if (showQrCode) View.INVISIBLE else View.VISIBLE
        val fromVisibility = if (showQrCode) View.VISIBLE else View.INVISIBLE

        if (animate) {

            val toAlpha = if (showQrCode) 0F else 1F
            // Cross-fade: the group being hidden fades over 175 ms first, and the group being
            // shown starts after 175 ms. When showing the QR code, the tabs go 1→0 at once and the
            // QR views go 0→1 after the delay.
            val toDelay = when {
                showQrCode -> 0
                else -> 175
            }.toLong()

            val fromAlpha = if (showQrCode) 1F else 0F
            val fromDelay = when {
                showQrCode -> 175
                else -> 0
            }.toLong()

            tabViews.forEach {
                it.visibility = View.VISIBLE
                // Each view jumps to its start alpha, even if an earlier fade left it partway
                // through.
                it.alpha = 1F - toAlpha
                it.animate()
                    .alpha(toAlpha)
                    .setStartDelay(toDelay)
                    .setDuration(175)
                    .setInterpolator(linear)
                    .setListener(object : AnimatorListenerAdapter() {
                        // A cancelled view animation also reports end; this flag stops that end
                        // from applying the visibility of a fade that was reversed.
                        private var cancelled = false

                        override fun onAnimationCancel(animation: Animator) {
                            cancelled = true
                        }

                        // Apply the final visibility only when the fade ran to the end
                        override fun onAnimationEnd(animation: Animator) {
                            if (!cancelled) {
                                it.visibility = toVisibility
                            }
                        }
                    })
                    .start()
            }

            // Same scheme for the QR views, using the opposite alpha and delay.
            qrViews.forEach {
                it.visibility = View.VISIBLE
                it.alpha = 1F - fromAlpha
                it.animate()
                    .alpha(fromAlpha)
                    .setStartDelay(fromDelay)
                    .setDuration(175)
                    .setInterpolator(linear)
                    .setListener(object : AnimatorListenerAdapter() {
                        private var cancelled = false

                        override fun onAnimationCancel(animation: Animator) {
                            cancelled = true
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            if (!cancelled) {
                                it.visibility = fromVisibility
                            }
                        }
                    })
                    .start()
            }

        } else {
            // Without animation, both groups snap to their final visibility, and alpha is reset to
            // 1 to clear any partial fade.
            tabViews.forEach {
                it.visibility = toVisibility
                it.alpha = 1F
            }
            qrViews.forEach {
                it.visibility = fromVisibility
                it.alpha = 1F
            }
        }
    }

    private fun updateTopGuide(animate: Boolean) {
        requireView().findViewById<Space?>(R.id.toolbarGuide)?.let { guide ->
            guide.marginLayoutParams?.let { marginLayoutParams ->

                val targetHeight = when {
                    // The QR state clears the guide; RTL always uses the navigation height;
                    // otherwise the height is used only when the current panel is fullscreen.
                    showQrCode -> 0
                    view?.let { ViewCompat.getLayoutDirection(it) == ViewCompat.LAYOUT_DIRECTION_RTL } == true ->
                        resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                    else -> if (mainActivity?.currentPanelIsFullscreen == true) {
                        resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                    } else 0
                }

                // An unchanged target returns before any running guide animation is cancelled or
                // restarted.
                if (targetHeight == marginLayoutParams.topMargin) return

                toolbarGuideAnimator?.cancel()
                toolbarGuideAnimator = null

                if (animate) {
                    toolbarGuideAnimator = ValueAnimator
                        .ofInt(marginLayoutParams.topMargin, targetHeight)
                        .setDuration(350)
                        .apply {
                            addUpdateListener { animator ->
                                marginLayoutParams.topMargin = animator.animatedValue as Int
                                // The layout params are assigned again on each frame so the new
                                // margin is applied to the layout.
                                guide.layoutParams = marginLayoutParams
                            }
                            start()
                        }
                } else {
                    marginLayoutParams.topMargin = targetHeight
                    guide.layoutParams = marginLayoutParams
                }
            }
        }
    }

    private fun updateMessagesCount() {
        val inviteCount = SupercellId.sharedServices.friends.state?.left?.receivedInvites?.size ?: 0
        val donationCount = SupercellId.sharedServices.shop.state?.shopItems?.left?.donationsReceived?.size ?: 0
        // Two received invites and one donation show 3; a missing state counts as zero. Unlike the
        // pass badge, this count is not capped.
        val totalCount = inviteCount + donationCount

        requireView().findViewById<TextView?>(R.id.head_messages_indicator)?.let {
            it.visibility = if (totalCount > 0) View.VISIBLE else View.GONE
            it.text = totalCount.toString()
        }
    }

    /**
     * Applies the tab data first, then wires the taps. With a pager, tapping another tab changes
     * the page, and tapping the current tab plays the switch sound and jumps its icons. Without a
     * pager, the tap is also marked selected here, and the stack is reset to the profile.
     */
    fun initTabButtons(tabPager: ViewPager?) {
        requireView().findViewById<FrameLayout?>(R.id.head_tab_bar)?.let { container ->
            val tabs = (0 until container.childCount).mapNotNull { container.getChildAt(it) }

            updateTabButtons(context, tabs, ProfileFragment.tabData)

            setupTabButtons(context, tabs, { ProfileFragment.tabData }, tabPager) { view, index ->
                if (tabPager != null) {
                    // Stored before the page changes, so a save at any point keeps the tapped tab.
                    selectedTab = index
                    if (tabPager.currentItem != index) {
                        tabPager.currentItem = index
                    } else {
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)

                        val leftIcon = view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                        val rightIcon = view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                        jumpIcons(leftIcon, rightIcon)
                    }

                } else {
                    // Nothing in this class reads it again.
                    pendingTabSelection = index
                    setTabButtonSelection(index)

                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)

                    val leftIcon = view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                    val rightIcon = view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                    jumpIcons(leftIcon, rightIcon)

                    // Runs after the selection and the icon jump, so the tapped tab already shows
                    // as selected.
                    mainActivity?.resetToProfile()
                }
            }
        }
    }

    /**
     * Does nothing, and leaves selectedTab unchanged, when the tab bar is missing.
     */
    fun setTabButtonSelection(selectedIndex: Int) {
        requireView().findViewById<FrameLayout?>(R.id.head_tab_bar)?.let { container ->
            val tabs = (0 until container.childCount).mapNotNull { container.getChildAt(it) }

            // Also stored for the settings and messages indices, so those selections survive a
            // restore.
            selectedTab = selectedIndex

            requireView().findViewById<ImageButton?>(R.id.head_settings_button)?.let {
                it.isSelected = selectedIndex == SETTINGS_TAB_INDEX
            }

            requireView().findViewById<ImageButton?>(R.id.head_messages_button)?.let {
                it.isSelected = selectedIndex == MESSAGES_TAB_INDEX
            }

            // The regular tabs are updated with the same index, including the negative values.
            updateTabSelection(context, tabs, ProfileFragment.tabData, selectedIndex)
        }
    }

    companion object {

        /**
         * Both are negative, so they cannot match a regular tab's index, which starts at 0.
         */
        const val SETTINGS_TAB_INDEX = -1
        const val MESSAGES_TAB_INDEX = -2

        private const val SELECTED_TAB = "selectedTab"

        /**
         * The panel margin is 10.7% of the width inside the insets. If getDp(57) returns 57, a
         * root of 1000 with no insets gives 107, while a root of 500 gives 54, which is under the
         * minimum, so the result is 0.
         */
        fun panelLeftMargin(rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            val panelWidth = rootWidth - leftInset - rightInset
            val panelLeftMargin = (panelWidth * 0.107f).roundToInt()

            // Margins under the minimum give 0 without the inset; otherwise leftInset is added
            // back.
            return if (panelLeftMargin < PANEL_LEFT_MARGIN_MIN.roundToInt()) 0 else leftInset + panelLeftMargin
        }

        /**
         * The head width is 33% of the width inside the insets, clamped to the
         * getDp(160)..getDp(220) range, plus startInset. endInset only narrows the base width.
         */
        fun headWidth(panelWidth: Int, startInset: Int, endInset: Int): Int {
            // Shadows the parameter, so every later use sees the width without the insets.
            val panelWidth = panelWidth - startInset - endInset
            val headWidth = panelWidth * 0.33f

            // If getDp returns its argument unchanged, 600 gives 198, which is kept, and 400 gives
            // 132, which is raised to 160.
            val actualHeadWidth = when {
                headWidth < HEAD_WIDTH_MIN -> HEAD_WIDTH_MIN
                headWidth > HEAD_WIDTH_MAX -> HEAD_WIDTH_MAX
                else -> headWidth
            }

            return startInset + actualHeadWidth.roundToInt()
        }

        /**
         * Inline getters, so getDp is evaluated on each access.
         */
        private inline val PANEL_LEFT_MARGIN_MIN get() = getDp(57)
        private inline val HEAD_WIDTH_MIN get() = getDp(160)
        private inline val HEAD_WIDTH_MAX get() = getDp(220)

    }
}
