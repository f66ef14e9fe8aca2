package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.model.readAccount
import com.sellerex.id.model.writeAccount
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NavigationFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.guestAccountView
import com.sellerex.id.ui.ingameForcedView
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.SubPageTabLayout
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlin.math.roundToInt

/**
 * Shows another player's profile and friend actions. It updates optimistically and reconciles with
 * FriendsStorage callbacks.
 */
class PublicProfileFragment : BaseFragment(), FriendsStorage.PublicProfileChangedListener {
    class IngamePublicProfileHeadFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(
                    R.id.ingame_head_separator
            )
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_public_profile_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            setTransitionViews(listOfNotNull(view.findViewById<View>(R.id.ingame_head_separator)))
            super.onViewCreated(view, savedInstanceState)
        }
    }

    companion object {
        private val gamesTab = SubPageTabData("account_friend_profile_games_tab", GamesFragment::class.java)
        private val friendsTab = SubPageTabData("account_friend_profile_friends_tab", FriendsFragment::class.java)

        /**
         * The friends tab appears only for a confirmed Friends relationship. An optimistic
         * LocalChange never shows it, so accepting a request locally keeps one tab until a server
         * or entry profile says Friends.
         */
        private fun tabData(profile: IdPublicProfileData?): List<SubPageTabData> {
            return if (profile != null &&
                    profile !is IdPublicProfileData.LocalChange &&
                    profile.relationship is IdRelationshipStatus.Acquaintance.Friends) {
                listOf(gamesTab, friendsTab)
            } else {
                listOf(gamesTab)
            }
        }
    }

    data class BackStackEntry(val profileId: String?,
                              val account: IdSocialAccount?,
                              val nickname: String?,
                              val image: ProfileImage,
                              val relationship: IdRelationshipStatus?,
                              val blockIncomingFriendRequests: Boolean,
                              val sourceUrl: String?,
                              val openAddFriendDialog: Boolean = false) : BackStack.Entry(), KParcelable {
        /**
         * Reads the fields in exactly the order writeToParcel writes them; reordering either side
         * corrupts restored entries. A missing image falls back to ProfileImage.Empty.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readAccount(),
                parcel.readString(),
                parcel.readParcelable(ProfileImage::class.java.classLoader) ?: ProfileImage.Empty,
                parcel.readParcelable(IdRelationshipStatus::class.java.classLoader),
                ParcelCompat.readBoolean(parcel),
                parcel.readString(),
                ParcelCompat.readBoolean(parcel)
        )

        override val bodyFragmentClass: Class<out BaseFragment> = PublicProfileFragment::class.java

        override val slideOnEnter: Boolean = true

        /**
         * Landscape borrows the root screen's head. Logged-in views pick a narrow or wide head.
         * In-game and guest views use the in-game head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape ->
                    findRootEntry(mainActivity)?.headFragmentClass(mainActivity) ?: NoneHeadFragment::class.java
                !mainActivity.ingameForcedView && !mainActivity.guestAccountView -> {
                    if (mainActivity.resources.isSmallScreen) {
                        LoggedInNarrowHeadFragment::class.java
                    } else {
                        LoggedInHeadFragment::class.java
                    }
                }
                else -> IngamePublicProfileHeadFragment::class.java
            }
        }

        /**
         * The blue gradient shows only in portrait logged-in views.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape && !mainActivity.ingameForcedView && !mainActivity.guestAccountView
        }

        /**
         * In-game or guest views use 68dp, small screens 80dp, others the wide head height. The
         * top inset is always added, so a 24 px inset makes the head 24 px taller than the base
         * value.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            val panelTopMargin: Int
            if (mainActivity.ingameForcedView || mainActivity.guestAccountView) {
                panelTopMargin = 68.dp.roundToInt()
            } else {
                panelTopMargin = if (mainActivity.resources.isSmallScreen) {
                    80.dp.roundToInt()
                } else {
                    HeadFragments.wideHeight.roundToInt()
                }
            }
            return panelTopMargin + topInset
        }

        /**
         * In-game screens reuse the root screen's panel margin, or 0 without one. Guest screens
         * copy the layout of the in-game friend requests screen.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int {
            return when {
                mainActivity.ingameForcedView -> {
                    val rootEntry = findRootEntry(mainActivity)
                    if (rootEntry != null) {
                        rootEntry.panelTopMargin(mainActivity, rootHeight, topInset, bottomInset)
                    } else {
                        0
                    }
                }
                mainActivity.guestAccountView -> {
                    IngameFriendRequestsFragment.BackStackEntry.panelTopMargin(rootHeight, topInset, bottomInset)
                }
                else -> 0
            }
        }

        /**
         * Guest views copy the friend requests layout. Others follow the root entry, or use 0
         * without one.
         */
        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return if (mainActivity.guestAccountView) {
                IngameFriendRequestsFragment.BackStackEntry.panelLeftMargin(rootWidth, leftInset, rightInset)
            } else {
                val rootEntry = findRootEntry(mainActivity)
                if (rootEntry != null) {
                    rootEntry.panelLeftMargin(mainActivity, rootWidth, leftInset, rightInset)
                } else {
                    0
                }
            }
        }

        /**
         * Guest views, and screens without a root entry, report a head width of 0.
         */
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            if (!mainActivity.guestAccountView) {
                val rootEntry = findRootEntry(mainActivity)
                if (rootEntry != null) {
                    return rootEntry.headWidth(mainActivity, contentAreaWidth, startInset, endInset)
                }
            }
            return 0
        }

        /**
         * The layout of the head and the panel follows the last entry in backStackEntries that is
         * one of these five screens. With none present, callers fall back to 0 or
         * NoneHeadFragment.
         */
        private fun findRootEntry(mainActivity: MainActivity): BackStack.Entry? {
            return mainActivity.backStackEntries.lastOrNull {
                it is ProfileFragment.BackStackEntry ||
                        it is InviteFriendsFragment.BackStackEntry ||
                        it is IngameAddFriendsFragment.BackStackEntry ||
                        it is IngameFriendRequestsFragment.BackStackEntry ||
                        it is IngameInviteToPlayFragment.BackStackEntry
            }
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // Data-class equality: any entry equal to this one in first position counts as the
            // root. An empty back stack yields null, which shows the back button.
            val showingNavigationBack = mainActivity.backStackEntries.firstOrNull() != this
            return when {
                mainActivity.resources.isMobileLandscape && showingNavigationBack -> LandscapeBackNavigationFragment::class.java
                mainActivity.resources.isMobileLandscape -> LandscapeCloseNavigationFragment::class.java
                mainActivity.ingameForcedView || mainActivity.guestAccountView -> {
                    if (showingNavigationBack) {
                        LightBackNavigationFragment::class.java
                    } else {
                        LightNavigationFragment::class.java
                    }
                }
                else -> {
                    if (showingNavigationBack) {
                        BackNavigationFragment::class.java
                    } else {
                        NavigationFragment::class.java
                    }
                }
            }
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
            return false
        }

        /**
         * The profile id and either the scid or the app account go into the tag, so two public
         * profiles on the stack get different body fragment tags.
         */
        override val bodyFragmentTag: String
            get() = "${super.bodyFragmentTag}/$profileId-${account?.scid ?: account?.appAccount?.appAndAppAccount}"

        /**
         * The write order must match the Parcel constructor, field for field.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(profileId)
            parcel.writeAccount(account)
            parcel.writeString(nickname)
            parcel.writeParcelable(image, flags)
            parcel.writeParcelable(relationship, flags)
            ParcelCompat.writeBoolean(parcel, blockIncomingFriendRequests)
            parcel.writeString(sourceUrl)
            ParcelCompat.writeBoolean(parcel, openAddFriendDialog)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry(parcel)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    private var currentScrollView: NestedScrollView? = null
    private var currentRecyclerView: RecyclerView? = null
    /**
     * Completed with the first account that updateProfile sees. Later calls to complete are
     * ignored, so accountPromise keeps that first account.
     */
    private val accountDeferred = CompletableDeferred<IdSocialAccount>()
    internal val accountPromise: Deferred<IdSocialAccount> = accountDeferred
    internal val account: IdSocialAccount?
        get() = profile?.account ?: backStackEntry?.account
    internal var profile: IdPublicProfileData? = null
        private set
    internal var presence: Map<IdApp, IdPresenceStatus>? = null
        /**
         * The games fragment gets every value, even an unchanged one. The online status is redrawn
         * only when the value actually changes.
         */
        private set(value) {
            gamesFragment?.presence = value
            if (field != value) {
                field = value
                updateOnlineStatus()
            }
        }
    /**
     * Successful results are ignored because the confirmed state comes back through the change
     * listeners. On failure the error is shown and the optimistic LocalChange is rolled back to
     * the last non-local profile.
     */
    private val localChangeSwitchMapper = SwitchMapper<Any>({ }, { e ->
        mainActivity?.showErrorMessagePopup(e)
        updateProfile(profile?.previousNonLocal)
    })
    private var openAddFriendDialog = false
    /**
     * childFragmentManager throws IllegalStateException when the fragment is not attached, so this
     * yields null rather than crashing.
     */
    private val gamesFragment: GamesFragment?
        get() {
            return try {
                childFragmentManager.fragments.filterIsInstance<GamesFragment>().firstOrNull()
            } catch (e: IllegalStateException) {
                null
            }
        }
    private val pager: ViewPager?
        get() = view?.findViewById(R.id.tab_pager)
    override val toolbar: View?
        get() = view?.findViewById(R.id.toolbar_wrapper)
    override val nestedScrollView: NestedScrollView?
        get() = currentScrollView
    override val recyclerView: RecyclerView?
        get() = currentRecyclerView
    val profileHeader: View?
        get() = view?.findViewById(R.id.toolbar_container)
    internal val initialProfileId: String?
        get() = backStackEntry?.profileId
    /**
     * Needs both an account and a relationship; the nickname may be null. Otherwise there is no
     * initial profile and the progress bar shows until the server answers.
     */
    private val initialProfile: IdPublicProfileData.FromEntry?
        get() {
            val entry = backStackEntry
            val account = entry?.account
            val relationship = entry?.relationship
            return if (entry != null && account != null && relationship != null) {
                IdPublicProfileData.FromEntry(
                        account,
                        entry.nickname,
                        entry.image,
                        relationship,
                        entry.blockIncomingFriendRequests
                )
            } else {
                null
            }
        }
    /**
     * An empty presence map is treated like none, which counts as offline. Nothing happens while
     * the account is unknown.
     */
    internal val onPresenceChange: (Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) -> Unit = { map ->
        account?.let { account ->
            val newPresence = map?.get(account)
            presence = if (newPresence != null && newPresence.isNotEmpty()) newPresence else null
        }
    }
    private val backStackEntry: BackStackEntry?
        get() = backStackEntry()
    private val sourceUrl: String?
        get() {
            return backStackEntry?.sourceUrl
        }

    /**
     * Read once from the back-stack entry and consumed by updateProfile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openAddFriendDialog = backStackEntry?.openAddFriendDialog ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_public_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabs = tabData(profile)

        // Track the scrolling view of the current page and the first RecyclerView among its children.
        val adapter = SubPageTabPagerAdapter(childFragmentManager, tabs) { view ->
            currentScrollView = view as? NestedScrollView
            // Listeners on the previous page's list are removed, so they do not pile up as pages
            // change.
            currentRecyclerView?.clearOnScrollListeners()
            // Only direct children of the page root are searched. A RecyclerView nested deeper is
            // not found.
            currentRecyclerView = (view as? ViewGroup)?.let { group ->
                (0 until group.childCount).mapNotNull { group.getChildAt(it) }.firstOrNull { it is RecyclerView }
            } as? RecyclerView
            scrollViewChanged()
        }
        pager?.adapter = adapter
        view.findViewById<SubPageTabLayout>(R.id.tabs)?.let { tabLayout ->
            tabLayout.getTitleKey = adapter::getTitleKey
            tabLayout.setupWithViewPager(pager, true)
        }

        // The negative top margin and the equal extra top padding cancel out, so the content stays
        // where it was while the view itself reaches up under the head. Math.abs makes the sign of
        // the dimension irrelevant.
        if (!resources.isMobileLandscape) {
            val topMargin = Math.abs(resources.getDimensionPixelSize(R.dimen.profile_margin_top))
            view.marginLayoutParams?.topMargin = -topMargin
            view.setPadding(view.paddingLeft, view.paddingTop + topMargin, view.paddingRight, view.paddingBottom)
        }

        val forceIngameView = mainActivity?.ingameForcedView ?: false
        if (forceIngameView) {
            view.findViewById<View>(R.id.profile_container)?.apply {
                layoutParams = marginLayoutParams?.apply {
                    topMargin = 20.dp.roundToInt()
                }
            }
        }

        // Set profile immediately if we have it.
        updateProfile(profile ?: initialProfile)

        SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)
        SupercellId.sharedServices.presences.onNextUi(onPresenceChange)

        // Must run after the profile is set above, because account reads profile?.account first.
        // Only then does it fall back to the back-stack account or profile id.
        getPublicProfile()

        view.findViewById<ShapeableImageView>(R.id.profile_image).afterLaidOut {
            view.findViewById<ImageView>(R.id.online_status_indicator)?.also { indicator ->
                IndicatorUtil.updateSize(indicator, this)
            }
        }
    }

    /**
     * Tab visibility is derived from the profile again after state restore. A single tab hides the
     * tab strip.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        view?.findViewById<SubPageTabLayout>(R.id.tabs)?.also {
            val tabs = tabData(profile)
            it.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE
        }
    }

    /**
     * Landscape has no header animation. Returning by slide-in fades the image and the status in
     * over 175 ms after a 175 ms delay. A fresh enter springs the image and fades the status after
     * 600 ms.
     */
    override fun animateIn(view: View, animation: EnterTransition, pushOperation: Boolean) {
        super.animateIn(view, animation, pushOperation)

        if (!resources.isMobileLandscape) {
            if (animation == EnterTransition.SLIDE_IN && !pushOperation) {
                listOfNotNull<View>(
                        view.findViewById(R.id.profile_image_container),
                        view.findViewById(R.id.online_status_indicator),
                        view.findViewById(R.id.online_status_text)
                ).forEach {
                    it.alpha = 0f
                    it.animate().alpha(1f)
                            .setStartDelay(175)
                            .setDuration(175)
                            .setInterpolator(bezierEaseInOut)
                            .start()
                }
            } else if (animation == EnterTransition.ENTER) {
                view.findViewById<FrameLayout>(R.id.profile_image_container)?.also {
                    it.springEntry(300L)
                }
                listOfNotNull<View>(
                        view.findViewById(R.id.online_status_indicator),
                        view.findViewById(R.id.online_status_text)
                ).forEach {
                    it.alpha = 0f
                    it.animate().alpha(1f)
                            .setStartDelay(600)
                            .setDuration(175)
                            .setInterpolator(bezierEaseInOut)
                            .start()
                }
            }
        }
    }

    /**
     * Runs before super, so the fade-out starts together with the slide-out of a push.
     */
    override fun animateOut(view: View, animation: ExitTransition, pushOperation: Boolean, result: CompletableDeferred<Boolean>) {
        if (!resources.isMobileLandscape &&
                animation == ExitTransition.SLIDE_OUT && pushOperation) {
            listOfNotNull<View>(
                    view.findViewById(R.id.profile_image_container),
                    view.findViewById(R.id.online_status_indicator),
                    view.findViewById(R.id.online_status_text)
            ).forEach {
                it.alpha = 1f
                it.animate().alpha(0f)
                        .setStartDelay(0)
                        .setDuration(175)
                        .setInterpolator(bezierEaseInOut)
                        .start()
            }
        }
        super.animateOut(view, animation, pushOperation, result)
    }

    /**
     * Does nothing while there is no view, so the profile is not stored and the account deferred
     * is not completed until a view exists. The old tab list is taken before the profile is
     * replaced, so a change in tabs can be detected further down.
     */
    internal fun updateProfile(newProfile: IdPublicProfileData?) {
        val view = view ?: return
        val oldTabs = tabData(profile)
        profile = newProfile
        if (newProfile != null) {
            // Show the container when the profile is not null.
            view.findViewById<FrameLayout>(R.id.tab_container)?.visibility = View.VISIBLE
            view.findViewById<View>(R.id.profile_container_shadow)?.visibility = View.VISIBLE
            view.findViewById<View>(R.id.profile_container_background)?.visibility = View.VISIBLE
            view.findViewById<View>(R.id.profile_container)?.visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.public_profile_content)?.visibility = View.VISIBLE
            view.findViewById<FrameLayout>(R.id.public_profile_progress_bar)!!.visibility = View.GONE
        } else {
            view.findViewById<FrameLayout>(R.id.tab_container)?.visibility = View.GONE
            view.findViewById<View>(R.id.profile_container_shadow)?.visibility = View.GONE
            view.findViewById<View>(R.id.profile_container_background)?.visibility = View.GONE
            view.findViewById<View>(R.id.profile_container)?.visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.public_profile_content)?.visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.public_profile_progress_bar)!!.visibility = View.VISIBLE
        }
        // A profile with an scid but no name shows its tag as the name, in gray, and a "not
        // updated" message in the tag line.
        val usePublisherInsteadOfFriendsImage = newProfile?.account?.scid != null && newProfile?.name == null

        view.findViewById<TextView>(R.id.profile_name)?.also {
            if (usePublisherInsteadOfFriendsImage) {
                it.text = newProfile?.tag
                it.setTextColor(ContextCompat.getColor(it.context, R.color.gray40))
            } else {
                it.text = newProfile?.name
                it.setTextColor(ContextCompat.getColor(it.context, R.color.black))
            }
        }
        view.findViewById<TextView>(R.id.profile_tag)?.also {
            if (usePublisherInsteadOfFriendsImage) {
                it.setTextKey("account_friend_not_updated")
            } else {
                // Drops any pending remote text for this view, so a late text load cannot
                // overwrite the tag set next.
                it.clearPendingTextKey()
                it.text = newProfile?.tag
            }
        }
        view.findViewById<ShapeableImageView>(R.id.profile_image)?.also {
            it.setProfileImage(newProfile?.image)
        }
        updateOnlineStatus(newProfile)

        // The image, name and tag all open the same drop-down, always anchored at the tag view.
        view.findViewById<TextView>(R.id.profile_tag)?.also { anchorView ->
            listOfNotNull(
                    view.findViewById<ShapeableImageView>(R.id.profile_image),
                    view.findViewById<TextView>(R.id.profile_name),
                    view.findViewById<TextView>(R.id.profile_tag)
            ).forEach { view ->
                view.setOnClickListener {
                    // Opens only when there is something to act on: an scid with a name or a real
                    // image, a QR code, or a universal link.
                    if ((newProfile?.account?.scid != null && (newProfile?.name != null || newProfile?.image is ProfileImage.Image)) ||
                            newProfile?.qrCodeUrl != null ||
                            newProfile?.universalLink != null) {
                        mainActivity?.also { activity ->
                            activity.openReportDropDown(anchorView,
                                    newProfile?.account,
                                    newProfile?.name,
                                    (newProfile?.image as? ProfileImage.Image)?.url,
                                    newProfile?.qrCodeUrl,
                                    newProfile?.universalLink)
                        }
                    }
                }
            }
        }

        view.findViewById<FrameLayout>(R.id.profile_status_button)?.also {
            it.setOnClickListener {
                // A null relationship makes a click do nothing.
                when (newProfile?.relationship) {
                    is IdRelationshipStatus.Strangers -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Add friend")
                        sendFriendRequest()
                    }
                    is IdRelationshipStatus.Acquaintance.RequestSent -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Delete pending request")
                        mainActivity?.also {
                            openCancelPendingRequestDialog(it)
                        }
                    }
                    is IdRelationshipStatus.Acquaintance.Friends -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Remove friend")
                        mainActivity?.also {
                            openRemoveFriendDialog(it)
                        }
                    }
                    is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Respond to friend request")
                        mainActivity?.also {
                            openAcceptFriendRequestDialog(it)
                        }
                    }
                    null -> {}
                }
            }
        }

        view.findViewById<ImageView>(R.id.profile_status_indicator)?.also { v ->
            newProfile?.relationship?.also {
                val icon = when (it) {
                    is IdRelationshipStatus.Strangers -> {
                        PathDrawable.newIconFriendStatusAdd(v.context)
                    }
                    is IdRelationshipStatus.Acquaintance.RequestSent -> {
                        PathDrawable.newIconFriendStatusPending(v.context)
                    }
                    is IdRelationshipStatus.Acquaintance.Friends -> {
                        PathDrawable.newIconFriendStatus(v.context)
                    }
                    is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                        PathDrawable.newIconFriendStatusReceived(v.context)
                    }
                }
                v.setImageDrawable(icon)

                val background = if (it is IdRelationshipStatus.Acquaintance.RequestReceived) {
                    R.drawable.friend_status_received_indicator_background
                } else {
                    R.drawable.friend_status_indicator_background
                }
                ViewCompat.setBackground(v, ContextCompat.getDrawable(v.context, background))
            }
        }

        // A stranger who blocks incoming requests gets a dimmed button at 0.4 alpha. The click
        // handler above stays active.
        if (newProfile?.relationship is IdRelationshipStatus.Strangers &&
                newProfile.blockIncomingFriendRequests) {
            view.findViewById<TextView>(R.id.profile_status_text)?.alpha = 0.4f
            view.findViewById<FrameLayout>(R.id.profile_status_button)?.alpha = 0.4f
        } else {
            view.findViewById<TextView>(R.id.profile_status_text)?.alpha = 1f
            view.findViewById<FrameLayout>(R.id.profile_status_button)?.alpha = 1f
        }

        view.findViewById<ImageView>(R.id.profile_status_image)?.also { image ->
            newProfile?.relationship?.let {
                val iconAssetKey = when {
                    it is IdRelationshipStatus.Acquaintance.Friends -> "friend_face_icon.png"
                    else -> "friend_face_icon_grayscale.png"
                }
                image.setSrcKey(iconAssetKey)
            } ?: image.setImageDrawable(null)
        }
        view.findViewById<TextView>(R.id.profile_status_text)?.also { textView ->
            newProfile?.relationship?.let {
                val textKey = when (it) {
                    is IdRelationshipStatus.Strangers -> {
                        "account_friend_profile_status_add"
                    }
                    is IdRelationshipStatus.Acquaintance.RequestSent -> {
                        "account_friend_profile_status_pending_invite_sent"
                    }
                    is IdRelationshipStatus.Acquaintance.Friends -> {
                        "account_friend_profile_status_friend"
                    }
                    is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                        "account_friend_profile_status_pending_invite_received"
                    }
                }
                textView.setTextKey(textKey)
            } ?: textView.setText(null)
        }

        val tabs = tabData(newProfile)
        // Tabs are only rebuilt when the list changes, and the pager then goes back to the first
        // page.
        if (oldTabs != tabs) {
            view.findViewById<SubPageTabLayout>(R.id.tabs)?.also {
                val tabCount = tabs.size
                it.visibility = if (tabCount > 1) View.VISIBLE else View.GONE
            }

            pager?.also {
                val adapter = it.adapter as? SubPageTabPagerAdapter
                adapter?.tabs = tabs
                it.currentItem = 0
            }
        }

        gamesFragment?.updateSystems(newProfile)

        // One-shot: the flag is cleared on the first non-null profile, even when neither dialog
        // applies. The dialog title falls back from name to tag to an empty string.
        if (openAddFriendDialog && newProfile != null) {
            openAddFriendDialog = false

            if (newProfile.relationship == IdRelationshipStatus.Strangers) {
                mainActivity?.also {
                    openSendRequestDialog(it, newProfile.name ?: newProfile.tag ?: "")
                }
            } else if (newProfile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived) {
                mainActivity?.also {
                    openAcceptFriendRequestDialog(it)
                }
            }
        }

        newProfile?.account?.also {
            accountDeferred.complete(it)
        }
    }

    /**
     * Online means at least one app reports online. The indicator shows for friends only, and the
     * text only for friends who are online.
     */
    internal fun updateOnlineStatus(profile: IdPublicProfileData? = this.profile ?: initialProfile) {
        val isOnline = presence?.values?.firstOrNull { it.online } != null
        view?.findViewById<ImageView>(R.id.online_status_indicator)?.also {
            it.isEnabled = isOnline
        }
        view?.findViewById<ImageView>(R.id.online_status_indicator)?.also {
            it.visibility = if (profile?.relationship is IdRelationshipStatus.Acquaintance.Friends) View.VISIBLE else View.GONE
        }
        view?.findViewById<TextView>(R.id.online_status_text)?.also {
            it.visibility = if (profile?.relationship is IdRelationshipStatus.Acquaintance.Friends &&
                    isOnline) View.VISIBLE else View.GONE
        }
    }

    /**
     * Looks the profile up by account when one is known, otherwise by profile id. Without either,
     * an empty id is passed.
     */
    private fun getPublicProfile() {
        (account?.let { SupercellId.sharedServices.friends.getProfile(it) }
                ?: SupercellId.sharedServices.friends.getProfileWithProfileId(initialProfileId ?: ""))
                .subscribeUiWith(this, { fragment, profile ->
                    fragment.updateProfile(IdPublicProfileData.FromServer(profile))
                }, PublicProfileErrorAction)
    }

    /**
     * Optimistic update: the profile is wrapped in a LocalChange before the request is sent, and
     * localChangeSwitchMapper rolls it back if the request fails.
     */
    private fun sendFriendRequest() {
        account?.also { account ->
            profile?.also { profile ->
                updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Acquaintance.RequestSent(Date())))
                localChangeSwitchMapper.next(SupercellId.sharedServices.friends.createRequest(account, sourceUrl))
            }
        }
    }

    /**
     * Same optimistic pattern as sendFriendRequest, with a local Strangers state.
     */
    private fun cancelFriendRequest() {
        account?.also { account ->
            profile?.also { profile ->
                updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Strangers))
                localChangeSwitchMapper.next(SupercellId.sharedServices.friends.cancelRequest(account))
            }
        }
    }

    /**
     * Same optimistic pattern, with a local Friends state dated now.
     */
    private fun acceptFriendRequest() {
        account?.also { account ->
            profile?.also { profile ->
                updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Acquaintance.Friends(Date())))
                localChangeSwitchMapper.next(SupercellId.sharedServices.friends.acceptRequest(account))
            }
        }
    }

    /**
     * Same optimistic pattern; declining leaves the pair as strangers.
     */
    private fun declineFriendRequest() {
        account?.also { account ->
            profile?.also { profile ->
                updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Strangers))
                localChangeSwitchMapper.next(SupercellId.sharedServices.friends.rejectRequest(account))
            }
        }
    }

    /**
     * Same optimistic pattern; the local state is Strangers.
     */
    private fun removeFriend() {
        account?.also { account ->
            profile?.also { profile ->
                updateProfile(IdPublicProfileData.LocalChange(profile, IdRelationshipStatus.Strangers))
                localChangeSwitchMapper.next(SupercellId.sharedServices.friends.removeFriend(account))
            }
        }
    }

    /**
     * The new relationship is applied to the last non-local profile, which discards any pending
     * LocalChange. Nothing changes when there is none, or when it is of another kind.
     */
    override fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        if (this.account == account) {
            profile?.also { profile ->
                profile.previousNonLocal?.also {
                    val newProfile: IdPublicProfileData? = when (it) {
                        is IdPublicProfileData.FromServer -> {
                            it.copy(relationship = relationship)
                        }
                        is IdPublicProfileData.FromEntry -> {
                            it.copy(relationship = relationship)
                        }
                        else -> null
                    }
                    newProfile?.also {
                        updateProfile(it)
                    }
                }
            }
        }
    }

    /**
     * A full profile for this account replaces whatever is shown, local changes included.
     */
    override fun publicProfileChanged(profile: IdPublicProfile) {
        if (account == profile.account) {
            updateProfile(IdPublicProfileData.FromServer(profile))
        }
    }

    /**
     * The name fills the "name" placeholder of the heading.
     */
    private fun openSendRequestDialog(activity: MainActivity, profileName: String) {
        val dialog = ConfirmDialogFragment.Builder("account_friend_profile_dialog_send_request_heading",
                "account_friend_profile_dialog_send_request_ok", "account_friend_profile_dialog_send_request_cancel")
                .titleReplacement("name" to profileName)
                .build().apply {
                    onConfirmListener = {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Send Request Dialog", "click", "Okay")
                        sendFriendRequest()
                    }
                }
        activity.showPopupDialog(dialog)
    }

    private fun openCancelPendingRequestDialog(activity: MainActivity) {
        val dialog = ConfirmDialogFragment.Builder("account_friend_profile_dialog_pending_sent_heading",
                "account_friend_profile_dialog_pending_sent_ok", "account_friend_profile_dialog_pending_sent_cancel").build().apply {
                    onConfirmListener = {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Pending Request Dialog", "click", "Delete")
                        cancelFriendRequest()
                    }
        }
        activity.showPopupDialog(dialog)
    }

    private fun openRemoveFriendDialog(activity: MainActivity) {
        val dialog = ConfirmDialogFragment.Builder("account_friend_profile_dialog_remove_heading",
                "account_friend_profile_dialog_remove_ok", "account_friend_profile_dialog_remove_cancel").build().apply {
                    onConfirmListener = {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Remove Friend Dialog", "click", "Remove")
                        removeFriend()
                    }
                }
        activity.showPopupDialog(dialog)
    }

    private fun openAcceptFriendRequestDialog(activity: MainActivity) {
        val dialog = DecisionDialogFragment.Builder("account_friend_profile_dialog_pending_received_heading",
                "account_friend_profile_dialog_pending_received_ok",
                "account_friend_profile_dialog_pending_received_cancel").build().apply {
                    // Any decision other than accept or decline, such as a dismissal, changes
                    // nothing.
                    onDecisionListener = { _, decision ->
                        when (decision) {
                            Decision.POSITIVE -> {
                                SupercellId.sharedServices.analytics.trackEvent("Public Profile - Friend Request Dialog", "click", "Accept")
                                acceptFriendRequest()
                            }
                            Decision.NEGATIVE -> {
                                SupercellId.sharedServices.analytics.trackEvent("Public Profile - Friend Request Dialog", "click", "Decline")
                                declineFriendRequest()
                            }
                            else -> {
                            }
                        }
                    }
                }
        activity.showPopupDialog(dialog)
    }

    /**
     * Defined on MainActivity so the drop-down is shown through the activity's popup dialog. It
     * opens at the anchor's on-screen frame.
     */
    private fun MainActivity.openReportDropDown(anchorView: View,
                                                account: IdSocialAccount?,
                                                nickname: String?,
                                                imageUrl: String?,
                                                qrCodeUrl: String?,
                                                universalLink: String?) {
        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Profile Name")
        showPopupDialog(ProfileActionsDropDownFragment.newInstance(
                anchorView.frameOnScreen,
                account,
                nickname,
                imageUrl,
                qrCodeUrl,
                universalLink))
    }
}
