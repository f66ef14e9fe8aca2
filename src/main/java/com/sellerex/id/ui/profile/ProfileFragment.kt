/*
 * Shows the player's profile screen: avatar, name, online status, a messages badge, and a pager
 * with tabs for friends and connected games. Between onAttach and onDetach the fragment listens to
 * the shared profile, friends, client-state and shop streams. Each callback refreshes only the
 * views it affects, using null-safe lookups because updates can arrive when there is no view. The
 * selected tab is tracked in currentItem, saved and restored with the instance state, and in
 * landscape mirrored into the head fragment between onStart and onStop. BackStackEntry tells the
 * back stack which fragments to use and how big to make them.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.storage.ShopData
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.model.ClientState
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NavigationFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.isSortOfATablet
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.TabData
import com.sellerex.id.util.TabPagerAdapter
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.initTabButtons
import com.sellerex.id.util.jumpIcons
import com.sellerex.id.util.setTabButtonSelection
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.updateTabButtons
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import kotlinx.coroutines.CompletableDeferred
import kotlin.math.roundToInt

/**
 * Counts season passes in the inventory that apply to at least one game listed in remote config.
 * If the config is missing, or shopItems holds no left value, the result is 0. For example, an
 * item with applications [X, Y] counts once when X is listed.
 */
fun ShopData.countPasses(): Int {
  val gamePasses = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS) ?: emptyList()
  return shopItems.left?.inventory?.count {
    it.type == IdShopItem.Type.SEASON_PASS && it.applications.any { it in gamePasses }
  } ?: 0
}

class ProfileFragment: BaseFragment() {

    /**
     * Written only by the pager's page listener and read when saving state, so it can differ from
     * the pager until the first page change.
     */
    var currentItem: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isLandscape = resources.isMobileLandscape

        if (!isLandscape) {
            // In portrait the view gets a negative top margin of the overdraw and an equal extra
            // top padding. It then reaches up under the head while its content stays put; for 20px
            // that is topMargin -20 and paddingTop +20. abs makes the sign of the dimension
            // irrelevant.
            val bodyOverdraw = Math.abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
            view.getMarginLayoutParams()?.apply {
                topMargin = -bodyOverdraw
            }
            view.setPadding(view.paddingLeft, view.paddingTop + bodyOverdraw, view.paddingRight, view.paddingBottom)
        }

        // The indicator is sized from the avatar, so this waits until the avatar has been laid
        // out.
        requireView().findViewById<MyAvatarView>(R.id.profile_image)?.afterLaidOut {
            requireView().findViewById<ImageView>(R.id.online_status_indicator)?.let { indicator ->
                IndicatorUtil.updateSize(indicator, this)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.profile_settings_button)?.setOnClickListener {
            getMainActivity()?.push(SettingsFragment.BackStackEntry())
        }

        requireView().findViewById<ImageButton>(R.id.profile_messages_button)?.setOnClickListener {
            getMainActivity()?.push(MessagesFragment.BackStackEntry())
        }

        requireView().findViewById<MyAvatarView>(R.id.profile_image)?.let { profileImageView ->
            profileImageView.setOnClickListener {
                getMainActivity()?.push(ProfileImageEditorFragment.BackStackEntry())
            }
        }

        val tabPagerAdapter = TabPagerAdapter(childFragmentManager, tabData)
        requireView().findViewById<FlowPager>(R.id.tab_pager).adapter = tabPagerAdapter

        val addFriendsButton = requireView().findViewById<View>(R.id.addFriendsButton)
        addFriendsButton.setOnClickListener {
            getMainActivity()?.push(InviteFriendsFragment.BackStackEntry())
        }

        requireView().findViewById<FlowPager>(R.id.tab_pager).apply {
            // The add-friends button belongs only to the first tab. It grows and fades in on page
            // 0 and shrinks to 0 on other pages, and stays disabled while it animates.
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    this@ProfileFragment.currentItem = position
                    addFriendsButton.apply {
                        isEnabled = false
                        // Made visible before animating so that a fade-in can start from a view
                        // that an earlier fade-out had set to GONE.
                        visibility = View.VISIBLE
                        val targetScale = if (position == 0) 1f else 0f
                        animate()
                            .setDuration(200)
                            .setInterpolator(bezierEaseInOut)
                            .alpha(targetScale)
                            .scaleX(targetScale)
                            .scaleY(targetScale)
                            .setListener(object : AnimatorListenerAdapter() {

                                var cancelled = false

                                override fun onAnimationCancel(animator: Animator?) {
                                    // A newer animate() call on the same view cancels this one.
                                    // The flag stops this run from hiding a button that the newer
                                    // animation is showing again.
                                    cancelled = true
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    val loc_cancelled = cancelled
                                    isEnabled = true
                                    // Only a fade-out that finished leaves the button GONE; a
                                    // cancelled run or page 0 leaves it visible.
                                    if (!loc_cancelled && position != 0) {
                                        visibility = View.GONE
                                    }
                                }
                            }).start()
                    }
                }
            })
        }

        requireView().findViewById<LinearLayout>(R.id.tabs)?.let { tabButtonRoot ->
            val tabButtons = (0 until tabButtonRoot.childCount).mapNotNull { tabButtonRoot.getChildAt(it) }
            updateTabButtons(context, tabButtons, tabData)
            // Tapping another tab switches pages; tapping the current tab plays a sound and swaps
            // its two icons instead.
            initTabButtons(context, tabButtons, { tabData }, requireView().findViewById(R.id.tab_pager)) { view: View, position: Int ->
                if (requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem != position) {
                    requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = position
                } else {
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                    val oldIcon = view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                    val newIcon = view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                    jumpIcons(oldIcon, newIcon)
                }
            }
        }

        // Applies the current state of the streams now that the views exist; client state is read
        // inside the friends-count update.
        onProfileChange(SupercellId.sharedServices.profile.state)
        onFriendsChange(SupercellId.sharedServices.friends.state)
        onShopChanged(SupercellId.sharedServices.shop.state)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.apply {
            // The lambdas are stored in properties, so onDetach can pass the same instances to
            // unsubscribe.
            profile.onNextUi(onProfileChange)
            friends.onNextUi(onFriendsChange)
            clientState.onNextUi(onClientStateChanged)
            shop.onNextUi(onShopChanged)
        }
    }

    override fun onDetach() {
        SupercellId.sharedServices.apply {
            friends.unsubscribeOnNext(onFriendsChange)
            profile.unsubscribeOnNext(onProfileChange)
            clientState.unsubscribeOnNext(onClientStateChanged)
            shop.unsubscribeOnNext(onShopChanged)
        }
        super.onDetach()

    }

    /**
     * Shows the progress view while there is no profile or onboarding is still needed. A forced
     * offline status disables the indicator and hides the status text, and the name falls back to
     * the account email.
     */
    private val onProfileChange: (profileData: ProfileData?) -> Unit = { profileData ->
        val profile = profileData?.profile
        if (profile == null || profile.needsOnboarding) {
            //display loading animation
            view?.findViewById<View>(R.id.profile_content)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.profile_progress_bar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.profile_content)?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.profile_progress_bar)?.visibility = View.GONE
        }
        view?.findViewById<ImageView>(R.id.online_status_indicator)?.isEnabled = !(profile?.forcedOfflineStatus ?: false)
        view?.findViewById<TextView>(R.id.online_status_text)?.visibility = if (profile == null || profile.forcedOfflineStatus) {
            View.GONE
        } else {
            View.VISIBLE
        }

        view?.findViewById<MyAvatarView>(R.id.profile_image)?.setProfileImage(profile?.image)
        view?.findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)?.text = profile?.name ?: SupercellId.sharedServices.email
        updateUnseenIngameFriendsCount()
    }

    private val onFriendsChange: (state: Either<IdFriends, NormalizedError>?) -> Unit = { state ->
        updateMessagesCount()
        updateUnseenIngameFriendsCount()
    }

    private val onClientStateChanged: (state: ClientState?) -> Unit = { state ->
        updateUnseenIngameFriendsCount()
    }

    /**
     * The games-tab badge is capped at two digits: 5 shows "5", 120 shows "99+", and 0 or no shop
     * state hides it.
     */
    private val onShopChanged: (state: ShopData?) -> Unit = { state ->
        view?.findViewById<View>(R.id.tabMyGames)?.findViewById<TextView>(R.id.tab_indicator)?.let { indicator ->
            val countPasses = state?.countPasses() ?: 0
            if (countPasses > 0) {
                indicator.visibility = View.VISIBLE
                indicator.text = if (countPasses > 99) "99+" else countPasses.toString()
            } else {
                indicator.visibility = View.GONE
            }
        }

        updateMessagesCount()
    }

    /**
     * Does nothing until a profile state exists and the fragment is added. When some in-game
     * friends are unseen, the count badge replaces the plus sign on the add-friends button.
     */
    private fun updateUnseenIngameFriendsCount() {
        SupercellId.sharedServices.profile.state ?: return
        if (!isAdded) {
            return
        }
        val unseenInGameFriendsCount = SupercellId.sharedServices.unseenInGameFriendsCount
        view?.findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.apply {
            visibility = if (unseenInGameFriendsCount > 0) View.GONE else View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.apply {
            visibility = if (unseenInGameFriendsCount > 0) View.VISIBLE else View.GONE
        }
        view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.apply {
            text = unseenInGameFriendsCount.toString()
        }
    }

    /**
     * The messages badge counts received friend requests plus received donations; a missing state
     * counts as 0. For example, 2 requests and 3 donations show 5.
     */
    private fun updateMessagesCount() {
        val receivedFriendRequestsCount = SupercellId.sharedServices.friends.state?.left?.receivedInvites?.size ?: 0
        val donationsCount = SupercellId.sharedServices.shop.state?.shopItems?.left?.donationsReceived?.size ?: 0
        val sum = receivedFriendRequestsCount + donationsCount
        view?.findViewById<TextView>(R.id.profile_messages_indicator)?.apply {
            visibility = if (sum > 0) View.VISIBLE else View.GONE
            text = sum.toString()
        }
    }

    /**
     * In mobile landscape only the base animation runs. SLIDE_IN fades the avatar and the status
     * in from 175 to 350 ms. FADE_IN and ENTER spring the avatar container and fade the status in,
     * ending at 650 ms and 775 ms.
     */
    override fun animateIn(view: View, enterTransition: EnterTransition, pushOperation: Boolean) {
        super.animateIn(view, enterTransition, pushOperation)
        val isLandscape = resources.isMobileLandscape
        if (isLandscape) return
        when (enterTransition) {
            BaseFragment.EnterTransition.SLIDE_IN -> {
                for (child in listOfNotNull(requireView().findViewById(R.id.profile_image_container) as? View, requireView().findViewById(R.id.online_status_indicator) as? View, requireView().findViewById(R.id.online_status_text) as? View)) {
                    child.alpha = 0f
                    child.animate()
                            .alpha(1f)
                            .setStartDelay(175)
                            .setDuration(175)
                            .setInterpolator(bezierEaseInOut)
                            .start()
                }
            }
            BaseFragment.EnterTransition.FADE_IN -> {
                requireView().findViewById<FrameLayout>(R.id.profile_image_container)?.springEntry(175)
                for (child in listOfNotNull(requireView().findViewById(R.id.online_status_indicator) as? View, requireView().findViewById(R.id.online_status_text) as? View)) {
                    child.alpha = 0f
                    child.animate()
                            .alpha(1f)
                            .setStartDelay(475)
                            .setDuration(175)
                            .setInterpolator(bezierEaseInOut)
                            .start()
                }
            }
            BaseFragment.EnterTransition.ENTER -> {
                requireView().findViewById<FrameLayout>(R.id.profile_image_container)?.springEntry(300)
                for (child in listOfNotNull(requireView().findViewById(R.id.online_status_indicator) as? View, requireView().findViewById(R.id.online_status_text) as? View)) {
                    child.alpha = 0f
                    child.animate()
                            .alpha(1f)
                            .setStartDelay(600)
                            .setDuration(175)
                            .setInterpolator(bezierEaseInOut)
                            .start()
                }
            }
            else -> {}
        }
    }

    /**
     * Only SLIDE_OUT in portrait fades these views out, over 175 ms with no delay. super is called
     * in every case and receives result.
     */
    override fun animateOut(view: View, exitTransition: ExitTransition, pushOperation: Boolean, result: CompletableDeferred<Boolean>) {
        val isLandscape = resources.isMobileLandscape
        if (!isLandscape) {
            when (exitTransition) {
                BaseFragment.ExitTransition.SLIDE_OUT -> {
                    for (child in listOfNotNull(requireView().findViewById(R.id.profile_image_container) as? View, requireView().findViewById(R.id.online_status_indicator) as? View, requireView().findViewById(R.id.online_status_text) as? View)) {
                        child.alpha = 1f
                        child.animate()
                                .alpha(0f)
                                .setStartDelay(0)
                                .setDuration(175)
                                .setInterpolator(bezierEaseInOut)
                                .start()
                    }
                }
                else -> {}
            }
        }
        super.animateOut(view, exitTransition, pushOperation, result)
    }

    /**
     * In landscape the tab buttons live in the head fragment. A pending selection from it is
     * applied when it is 0 or more and then cleared. The head is then bound to the pager and shows
     * the pager's current tab, and the in-body buttons are synced too.
     */
    override fun onStart() {
        super.onStart()
        (fragmentManager?.fragments
                ?.filter { fragment -> fragment.id == R.id.head }
                ?.filterIsInstance(ProfileLandscapeHeadFragment::class.java)
                ?.firstOrNull())?.let { headFragment ->
            headFragment.pendingTabSelection?.run {
                if (this >= 0) this else null
            }?.let { pendingPosition ->
                (requireView().findViewById<FlowPager>(R.id.tab_pager)).currentItem = pendingPosition
            }
            headFragment.pendingTabSelection = null
            headFragment.initTabButtons(requireView().findViewById<FlowPager>(R.id.tab_pager))
            headFragment.setTabButtonSelection(requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
        }

        requireView().findViewById<LinearLayout>(R.id.tabs)?.let { tabButtonRoot ->
            val tabButtons = (0 until tabButtonRoot.childCount).mapNotNull { tabButtonRoot.getChildAt(it) }
            setTabButtonSelection(context, tabButtons, tabData, requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
        }
    }

    /**
     * Passing null unbinds the landscape head's tab buttons from this pager while the fragment is
     * stopped.
     */
    override fun onStop() {
        (fragmentManager?.fragments
                ?.filter { fragment -> fragment.id == R.id.head }
                ?.filterIsInstance(ProfileLandscapeHeadFragment::class.java)
                ?.firstOrNull())?.initTabButtons(null)
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SELECTED_TAB, currentItem)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Moves the pager back to the saved tab; when there is no saved state the pager keeps its
        // default.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_TAB)) {
            val currentItem = savedInstanceState.getInt(SELECTED_TAB)
            requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = currentItem
        }
    }

    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_profile_head, container, false)
        }
    }

    /**
     * Has no state of its own: writeToParcel writes nothing and the Parcel constructor reads
     * nothing, so the two stay in step.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    return BackStackEntry(source)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }

            val narrowHeight: Float get() = 80.dp

            private val wideHeight: Float get() = 87.dp
        }

        constructor(parcel: Parcel) : this()

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = ProfileFragment::class.java

        override val slideOnEnter = false

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = !mainActivity.resources.isMobileLandscape

        /**
         * On small screens the panel sits at the top. Otherwise it is pushed down by the top inset
         * plus the gap between the shared wide head height and this entry's 87dp.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int {
            return if (mainActivity.resources.isSmallScreen) {
                0
            } else {
                topInset + (HeadFragments.wideHeight.roundToInt() - wideHeight.roundToInt())
            }
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int =
            ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)

        /**
         * Small screens use the top inset plus 80dp, and tablets the top inset plus the shared
         * wide head height. Everything else gets 87dp, without the inset.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int =
            when {
                mainActivity.resources.isSmallScreen -> {
                    topInset + narrowHeight.roundToInt()
                }
                mainActivity.resources.isSortOfATablet -> {
                    topInset + HeadFragments.wideHeight.roundToInt()
                }
                else -> {
                    wideHeight.roundToInt()
                }
            }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int =
            ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> LandscapeCloseNavigationFragment::class.java
                else -> NavigationFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> ProfileLandscapeHeadFragment::class.java
                else -> HeadFragment::class.java
            }
        }
    }

    companion object {

        private const val SELECTED_TAB = "selectedTab"

        /**
         * The order sets the pager positions: friends is position 0, the only page that shows the
         * add-friends button.
         */
        val tabData = listOf(
            TabData(
                "account_friends_tab",
                "tab_icon_face_blue.png",
                "tab_icon_face_red.png",
                "tab_icon_face_disabled.png",
                "tab_icon_face_disabled.png",
                FriendsFragment::class.java
            ),
            TabData(
                "account_games_tab",
                "tab_icon_star.png",
                "tab_icon_sword.png",
                "tab_icon_star_disabled.png",
                "tab_icon_sword_disabled.png",
                ConnectedGamesFragment::class.java
            )
        )
    }
}
