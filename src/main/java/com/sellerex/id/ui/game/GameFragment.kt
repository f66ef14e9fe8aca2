/*
 * Shows one game from a profile as a scrolling list of rows: an optional banner, a header, an
 * optional reward, a season and passes section, and a friends ranking section. The back-stack
 * entry supplies the profile and game name, and the fragment finds the matching game in that
 * profile. updateRows assembles the rows and GameAdapter binds each row by its type. Shop and
 * friends services deliver results through onShopChange and onFriendsChange, and the setters of
 * shopResult, friendsResult, friendsPlay and gameLogoAlpha either rebuild the rows or ask the
 * adapter to rerun each holder's onUpdate closure. Subscriptions start in onViewCreated only when
 * the game is found, and onDestroyView removes them and resets gameLogoFrameOnScreen.
 */
package com.sellerex.id.ui.game

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdGame
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyEndsIn
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.setPaddingInsetUpdater
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.PassesView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Every lazy property below reads the attached back-stack entry on first access, so none may be
 * touched before an entry of type BackStackEntry is available. Each value is then fixed for the
 * life of the fragment instance.
 */
class GameFragment : BaseFragment() {

    /**
     * Carries the profile and the game name through the back stack and tells MainActivity which
     * head and navigation fragments to show. Both values may be null, and a null game name leaves
     * the fragment without a game.
     */
    data class BackStackEntry(val profile: IdProfile?, val gameName: String?) : BackStack.Entry(), KParcelable {
        override val slideOnEnter: Boolean = true
        override val bodyFragmentClass: Class<out BaseFragment> = GameFragment::class.java

        /**
         * Reads in the same order writeToParcel writes, profile first and then gameName. Changing
         * the order in one place requires the same change in the other.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdProfile::class.java.classLoader),
            parcel.readString()
        )

        companion object {
            // @JvmField exposes CREATOR as a static field, which is where the Android Parcelable
            // mechanism looks for it.
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    return BackStackEntry(source)
                }

                // The returned array is filled with nulls and is only sized for the caller to
                // fill.
                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The blue head gradient is drawn everywhere except in mobile landscape, where the head is
         * ProfileLandscapeHeadFragment.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape()
        }

        /**
         * Mobile landscape gets no head background. Otherwise the asset key is built from the game
         * name, and BannerRow uses the same key inside the list.
         */
        override fun headBackgroundImageSrcKey(mainActivity: MainActivity): String? {
            if (mainActivity.resources.isMobileLandscape()) return null
            return "gp_head_bg_$gameName.png"
        }

        /**
         * The left panel margin is delegated unchanged to ProfileLandscapeHeadFragment, so this
         * screen lines up with the profile screen.
         */
        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        /**
         * The head height is the top inset plus a fixed height rounded to whole pixels. For
         * example, a top inset of 24 with a height of 180.4 gives 24 + 180 = 204.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + if (mainActivity.resources.isSmallScreen())
                ProfileFragment.BackStackEntry.narrowHeight.roundToInt()
            else
                HeadFragments.wideHeight.roundToInt()
        }

        /**
         * The head width comes from the same calculation the landscape profile head uses.
         */
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        /**
         * Mobile landscape uses the landscape variant of back navigation. Every other
         * configuration uses the standard one.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape()) {
                LandscapeBackNavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }
        }

        /**
         * The landscape profile head replaces this screen's own HeadFragment only in mobile
         * landscape.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (mainActivity.resources.isMobileLandscape())
                ProfileLandscapeHeadFragment::class.java
            else
                HeadFragment::class.java
        }

        /**
         * The write order must match the Parcel constructor: profile first, then gameName.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(profile, flags)
            parcel.writeString(gameName)
        }
    }

    /**
     * Head shown above the list outside mobile landscape. It displays only the game's logo, keyed
     * by the game name from its own back-stack entry.
     */
    class HeadFragment : BaseFragment() {
        /**
         * Resolved lazily on first use in onViewCreated, when the entry is reachable through
         * backStackEntry.
         */
        private val gameName by lazy { backStackEntry<BackStackEntry>()?.gameName }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // The view is inflated without attaching it to the container; the fragment machinery
            // adds it.
            return inflater.inflate(R.layout.fragment_game_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The logo key follows the same "gp_head_logo_" pattern the adapter's BannerRow uses.
            view.findViewById<ImageView>(R.id.head_logo).setSrcKey("gp_head_logo_$gameName.png", false)
        }
    }

    /**
     * The profile is null if the entry or its profile is missing, and in that case game stays null
     * as well.
     */
    private val profile by lazy { backStackEntry<BackStackEntry>()?.profile }
    /**
     * The same name keys every asset and text lookup in this file, including the adapter's own
     * copy.
     */
    internal val gameName by lazy { backStackEntry<BackStackEntry>()?.gameName }
    /**
     * The first game in the profile whose name matches gameName. If none matches, the fragment
     * shows no list, and onResume shows an error popup and goes back.
     */
    private val game by lazy { profile?.games?.firstOrNull { it.name == gameName } }
    /**
     * A reward is offered only for a game that is not connected and whose name appears in the
     * remote reward list. A missing list yields false.
     */
    private val showReward by lazy { game?.isConnected != true && SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_REWARD)?.contains(gameName) == true }
    /**
     * Each of these flags is true only when the remote list exists and contains this game name.
     * Each is read once, so later configuration changes do not reach this instance.
     */
    private val showPasses by lazy { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS)?.contains(gameName) == true }
    private val showRanking by lazy { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_FRIENDS_RANKING)?.contains(gameName) == true }
    internal val showDonate by lazy { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_DONATE_PASS)?.contains(gameName) == true }

    /**
     * Storing the rows also pushes them into the adapter when the list already has a GameAdapter.
     * The first updateRows runs before the adapter is set, so there only the field changes and the
     * adapter is then created from it. requireView throws if the view has been destroyed.
     */
    private var rows: List<Row> = emptyList()
        set(value) {
            field = value
            requireView().findViewById<RecyclerView>(R.id.contentList)?.adapter.let { it as? GameAdapter }
                ?.update(value)
        }

    /**
     * A new ranking result rebuilds the full row list, which adds or removes the top friends
     * section.
     */
    internal var friendsResult: List<RankingRow>? = null
        set(value) {
            field = value
            updateRows()
        }

    /**
     * The count is read only inside the HeaderRow onUpdate closure. Observers are therefore
     * notified without rebuilding the rows.
     */
    internal var friendsPlay: Int = 0
        set(value) {
            field = value
            requireView().findViewById<RecyclerView>(R.id.contentList)?.adapter.let { it as? GameAdapter }
                ?.notifyObservers()
        }

    /**
     * Rebuilds the rows so the passes section reflects the new inventory or error. It then
     * notifies observers so the PassesRow closure reapplies the pass count and donate controls.
     */
    internal var shopResult: ShopData? = null
        set(value) {
            field = value
            updateRows()
            requireView().findViewById<RecyclerView>(R.id.contentList)?.adapter.let { it as? GameAdapter }?.notifyObservers()
        }

    /**
     * Shop data is narrowed to this game's passes before it is stored. Nothing is stored when
     * gameName is null. A null delivery clears shopResult, which removes the passes rows.
     */
    private val onShopChange: (ShopData?) -> Unit = { data ->
        gameName?.let {
            shopResult = data?.filterPasses(it)
        }
    }

    /**
     * Registered only from onViewCreated after game was found by name.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = OnFriendsChangeHandler(this)

    /**
     * Successful ranking lists are written to friendsResult, which rebuilds the rows. Failures go
     * to IgnoreFriendResultFailure.
     */
    internal val friendResultSwitchMapper = SwitchMapper<List<RankingRow>>({ friendsResult = it }, IgnoreFriendResultFailure)

    /**
     * Completed with the header app icon's rectangle once that icon has been laid out. A
     * CompletableDeferred keeps only its first completion, so later header binds do not change the
     * value. The setter is private, so only this fragment replaces it.
     */
    var gameLogoFrameOnScreen = CompletableDeferred<Rect>()
        private set

    /**
     * Read by both HeaderRow closures. Setting it makes the adapter rerun those closures so the
     * header icon picks up the new alpha.
     */
    var gameLogoAlpha: Float = 1f
        set(value) {
            field = value
            requireView().findViewById<RecyclerView>(R.id.contentList)?.adapter.let { it as? GameAdapter }
                ?.notifyObservers()
        }

    /**
     * Binds every row type of this screen. Holders of rows that change after binding store an
     * onUpdate closure, which the fragment reruns through notifyObservers.
     */
    class GameAdapter(fragment: GameFragment, data: List<Row>, val game: IdGame) :
        FragmentRowAdapter<GameFragment>(fragment, data) {

        /**
         * The adapter's own copy of the name, taken from the game rather than the back-stack
         * entry.
         */
        val gameName = game.name

        /**
         * Three states. The game's own flag wins when present. Otherwise the configuration's flag
         * is used only when the configuration's game is this game and it has a season. In every
         * other case it stays null, and SeasonRow and PassesRow then treat the pass as neither
         * active nor inactive.
         */
        private val seasonPassActive = game.seasonPassActive
            ?: (SupercellId.sharedServices.configuration.gameSeasonPassActive
                .takeIf { SupercellId.sharedServices.configuration.game == gameName && SupercellId.sharedServices.configuration.season != null })

        /**
         * Drawables are loaded through IconCacheLoader. OwnRow uses this cache for the app icon
         * shown next to the player's in-game name.
         */
        internal val iconCache =
            VariantCache<Drawable>(IconCacheLoader)

        /**
         * Singleton rows are matched by equality, while rows carrying data are matched by type.
         * Any row type not listed is left unbound.
         */
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val v = holder.containerView

            when (item) {
                BannerRow -> {
                    // When the logo container ends above the bottom of the row, its current height
                    // is written into its layout params. That pins the height for later layout
                    // passes. The listener requests a new layout only when the stored height
                    // differs, so it does not loop.
                    v.findViewById<FrameLayout>(R.id.logo_container)
                        .addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                            if (view.bottom < v.bottom) {
                                if (view.layoutParams.height != view.height) {
                                    view.layoutParams.height = view.height
                                    view.requestLayout()
                                }
                            }
                        }

                    v.findViewById<ImageView>(R.id.logo_background)
                        .setSrcKey("gp_head_bg_$gameName.png")

                    v.findViewById<ImageView>(R.id.logo)
                        .setSrcKey("gp_head_logo_$gameName.png")

                    // A connected game hides the tall guide space and enlarges the logo to 1.25x.
                    // A game that is not connected keeps the guide and shrinks the logo to 0.75x.
                    if (game.isConnected) {
                        v.findViewById<Space>(R.id.logo_tall_guide).visibility = View.GONE
                        v.findViewById<ImageView>(R.id.logo).scaleX = 1.25f
                        v.findViewById<ImageView>(R.id.logo).scaleY = 1.25f
                    } else {
                        v.findViewById<Space>(R.id.logo_tall_guide).visibility = View.VISIBLE
                        v.findViewById<ImageView>(R.id.logo).scaleX = 0.75f
                        v.findViewById<ImageView>(R.id.logo).scaleY = 0.75f
                    }
                }
                // The header has two layouts. A connected game shows the player's name, level and
                // a play deep link. A game that is not connected shows the game name, the
                // friends-playing count, a store link and a description.
                HeaderRow -> {
                    if (game.isConnected) {
                        // Without a username, the label falls back to the localized game name.
                        if (game.username != null) {
                            v.findViewById<TextView>(R.id.systemNicknameLabel).text =
                                game.username
                        } else {
                            v.findViewById<TextView>(R.id.systemNicknameLabel).setTextKey(
                                "game_name_$gameName"
                            )
                        }
                        // Only the icon alpha changes later, so the closure reapplies just that
                        // value. It is run once right away to set the initial alpha.
                        holder.onUpdate = { _, _ ->
                            v.findViewById<ImageView>(R.id.systemImageView).alpha = fragment.gameLogoAlpha
                        }
                        holder.onUpdate?.invoke(null, null)
                        if (game.progress != null) {
                            // Progress entries become numbered replacements in list order. A
                            // progress of two values maps "1" to the first value and "2" to the
                            // second.
                            v.findViewById<TextView>(R.id.systemLevelLabel).setTextKey(
                                "player_level_info_full_$gameName",
                                game.progress.mapIndexed { index, level -> (index + 1).toString() to level }
                                    .toMap()
                            )

                            v.findViewById<TextView>(R.id.systemLevelLabel).visibility =
                                View.VISIBLE
                        } else {
                            v.findViewById<TextView>(R.id.systemLevelLabel).text = null
                            v.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                        }

                        // The play button is shown only when this game differs from the
                        // configuration's own game and a deep link exists. Otherwise it is removed
                        // from the layout.
                        if (SupercellId.sharedServices.configuration.game != gameName && game.deepLink != null) {
                            v.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility =
                                View.VISIBLE
                            v.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton)
                                .setTextKey("account_games_info_play")
                            v.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton)
                                .setOnClickListener {
                                    // Opening the link needs the MainActivity. If the fragment is
                                    // detached, nothing opens, but the analytics event is still
                                    // tracked.
                                    fragment.getMainActivity()?.let { openUrl(it, game.deepLink) }
                                    SupercellId.sharedServices.analytics.trackEvent(
                                        "Game " + game.analyticsName,
                                        "click",
                                        "Play"
                                    )
                                }

                        } else {
                            v.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility =
                                View.GONE
                        }

                        // The description group belongs only to the layout for a game that is not
                        // connected.
                        v.findViewById<Group>(R.id.descriptionGroup).visibility = View.GONE
                    } else {
                        v.findViewById<TextView>(R.id.systemNicknameLabel)
                            .setTextKey("game_name_$gameName")
                        // The closure reruns whenever friendsPlay changes. A count of 1 picks the
                        // singular key, 2 or more the plural key with the count substituted, and 0
                        // hides the label.
                        holder.onUpdate = { _, _ ->
                            val friendsPlay = fragment.friendsPlay
                            if (friendsPlay > 0) {
                                v.findViewById<TextView>(R.id.systemLevelLabel).setTextKey(
                                    if (friendsPlay == 1)
                                        "account_games_info_friend_plays"
                                    else
                                        "account_games_info_friends_play",
                                    mapOf("count" to friendsPlay.toString())
                                )
                                v.findViewById<TextView>(R.id.systemLevelLabel).visibility =
                                    View.VISIBLE
                            } else {
                                v.findViewById<TextView>(R.id.systemLevelLabel).visibility =
                                    View.GONE
                            }
                            v.findViewById<ImageView>(R.id.systemImageView).alpha = fragment.gameLogoAlpha
                        }
                        holder.onUpdate?.invoke(null, null)

                        // Without a store link, the button is made INVISIBLE rather than GONE, so
                        // it keeps its space in the layout.
                        if (game.appStoreLink != null) {
                            v.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility =
                                View.VISIBLE
                            v.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton)
                                .setTextKey("account_games_info_play")
                            v.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton)
                                .setOnClickListener {
                                    fragment.getMainActivity()?.let { openUrl(it, game.appStoreLink) }
                                    SupercellId.sharedServices.analytics.trackEvent(
                                        "Game " + game.analyticsName,
                                        "click",
                                        "Play"
                                    )
                                }

                        } else {
                            v.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility =
                                View.INVISIBLE
                        }

                        v.findViewById<TextView>(R.id.descriptionLabel)
                            .setTextKey("account_game_description_$gameName")
                        v.findViewById<ImageView>(R.id.descriptionLogo)
                            .setSrcKey("logo_small_$gameName.png")

                        v.findViewById<Group>(R.id.descriptionGroup).visibility =
                            View.VISIBLE
                    }
                    // Both header layouts load the same app icon.
                    v.findViewById<ImageView>(R.id.systemImageView)
                        .setSrcKey("AppIcon_$gameName.png", false)

                    // After layout, the icon's drawing rectangle is shifted by the row's left and
                    // top and then offered to gameLogoFrameOnScreen. Only the first completion of
                    // that deferred takes effect.
                    v.findViewById<ImageView>(R.id.systemImageView).afterLaidOut {
                        fragment.gameLogoFrameOnScreen.complete(Rect().also {
                            v.findViewById<ImageView>(R.id.systemImageView).getDrawingRect(it)
                            it.offset(v.left, v.top)
                        })
                    }
                }
                // Every reward asset and text key is built from the game name.
                RewardRow -> {
                    v.findViewById<TextView>(R.id.rewardHeader)
                        .setTextKey("account_game_reward")
                    v.findViewById<ImageView>(R.id.rewardImage)
                        .setSrcKey("reward_logo_$gameName.png")
                    v.findViewById<TextView>(R.id.rewardTitle)
                        .setTextKey("account_game_reward_title_$gameName")
                    v.findViewById<TextView>(R.id.rewardDescription)
                        .setTextKey("account_game_reward_description_$gameName")
                }
                PassesHeaderRow -> {
                    v.findViewById<TextView>(R.id.gamePassesHeader)
                        .setTextKey("account_game_pass_header_$gameName")
                }
                is SeasonRow -> {
                    // The same horizontal padding is passed to the passes container, so the season
                    // and passes cards line up.
                    val horizontalPadding = v.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    // Top and bottom corners are rounded according to roundTopCorners and
                    // roundBottomCorners for this row's position in data. The third argument is 0.
                    v.findViewById<ConstraintLayout>(R.id.seasonContainer).updateBackgroundAndShadow(
                        roundTopCorners(data, position),
                        roundBottomCorners(data, position),
                        0,
                        horizontalPadding
                    )
                    val season = item.season

                    // An active pass shows the pass icon with gold text and progress. False shows
                    // the inactive icon and label. Null hides both. Every state that is not active
                    // uses the gray style.
                    if (seasonPassActive == true) {
                        v.findViewById<ImageView>(R.id.seasonIcon)
                            .setSrcKey("pass_$gameName.png")
                        v.findViewById<TextView>(R.id.seasonActive)
                            .setTextKey("account_game_pass_season_active_$gameName")
                        val goldColor = ContextCompat.getColor(v.context, R.color.text_gold)
                        v.findViewById<TextView>(R.id.seasonDescription).setTextColor(goldColor)
                        v.findViewById<TextView>(R.id.seasonActive)
                            .setTextColor(goldColor)
                        v.findViewById<TextView>(R.id.seasonEnds).setTextColor(goldColor)
                        v.findViewById<ProgressBar>(R.id.seasonProgress).progressDrawable =
                            ContextCompat.getDrawable(v.context, R.drawable.season_background)
                    } else {
                        // The icon and label may have been hidden by an earlier bind, so the false
                        // branch sets them VISIBLE again.
                        when (seasonPassActive) {
                            false -> {
                                v.findViewById<ImageView>(R.id.seasonIcon)
                                    .setSrcKey("pass_inactive_$gameName.png")
                                v.findViewById<TextView>(R.id.seasonActive)
                                    .setTextKey("account_game_pass_season_not_active_$gameName")
                                v.findViewById<ImageView>(R.id.seasonIcon).visibility =
                                    View.VISIBLE
                                v.findViewById<TextView>(R.id.seasonActive).visibility =
                                    View.VISIBLE
                            }
                            else -> {
                                v.findViewById<ImageView>(R.id.seasonIcon).visibility =
                                    View.GONE
                                v.findViewById<TextView>(R.id.seasonActive).visibility =
                                    View.GONE
                            }
                        }
                        // inactive season style
                        val gray40 = ContextCompat.getColor(v.context, R.color.gray40)
                        v.findViewById<TextView>(R.id.seasonDescription).setTextColor(gray40)
                        v.findViewById<TextView>(R.id.seasonActive).setTextColor(gray40)
                        v.findViewById<TextView>(R.id.seasonEnds).setTextColor(gray40)
                        v.findViewById<ProgressBar>(R.id.seasonProgress).progressDrawable =
                            ContextCompat.getDrawable(
                                v.context,
                                R.drawable.season_background_inactive
                            )
                    }
                    // The end-time text is always set from the season end, whatever the pass
                    // state.
                    v.findViewById<TextView>(R.id.seasonEnds).setTextKeyEndsIn(season.end)

                    // The progress bar counts whole hours, using integer division. A 14-day season
                    // has a max of 336. Five days in, the progress is 120. Before the start it is
                    // clamped to 0, and after the end it is clamped to 336.
                    val diffHours = ((season.end.time - season.start.time) / (1000 * 60 * 60)).toInt()
                    v.findViewById<ProgressBar>(R.id.seasonProgress).max = diffHours
                    v.findViewById<ProgressBar>(R.id.seasonProgress).progress =
                        ((Calendar.getInstance().timeInMillis - season.start.time) / (1000 * 60 * 60)).toInt()
                            .let { if (it < 0) 0 else it}
                            .let { if (it > diffHours) diffHours else it}
                }

                is PassesRow -> {
                    val horizontalPadding = v.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    v.findViewById<ConstraintLayout>(R.id.passesContainer).updateBackgroundAndShadow(
                        roundTopCorners(data, position),
                        roundBottomCorners(data, position),
                        0,
                        horizontalPadding
                    )

                    // The pass count drives the number of icons, the label, and the inventory-full
                    // check.
                    val passNumber = item.passes.size
                    v.findViewById<PassesView>(R.id.passesIcons)
                        .spacing = 4.dp.roundToInt()
                    v.findViewById<PassesView>(R.id.passesIcons)
                        .count = passNumber
                    v.findViewById<PassesView>(R.id.passesIcons)
                        .srcKey = "pass_$gameName.png"

                    // Exactly one pass picks the singular key. Every other count, including 0,
                    // picks the plural key.
                    val passCountKey = if (passNumber == 1)
                        "account_game_pass_count_one_" + gameName
                    else
                        "account_game_pass_count_" + gameName
                    val passCountReplacements = mapOf("count" to passNumber.toString())
                    v.findViewById<TextView>(R.id.passesLabel)
                        .setTextKey(passCountKey, passCountReplacements)

                    // The full tag shows when the count reaches the remote maximum for this game,
                    // so 5 passes with a max of 5 shows it. Without a remote value, the tag's
                    // visibility is not touched.
                    SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.MAX_PASSES, gameName)?.let { maxInventory ->
                        v.findViewById<TextView>(R.id.inventoryFullTagLabel).visibility =
                            if (passNumber >= maxInventory) View.VISIBLE else View.GONE
                    }

                    // The activate controls appear only when the pass is explicitly inactive and a
                    // deep link exists. A null pass state keeps them hidden.
                    val deepLinkVisible =
                        seasonPassActive == false && game.seasonPassDeepLink != null
                    v.findViewById<TextView>(R.id.activateLabel)
                        .setTextKey("account_game_pass_activate_$gameName")
                    v.findViewById<Group>(R.id.activateGroup).visibility = if (deepLinkVisible)
                        View.VISIBLE
                    else
                        View.GONE
                    // The click listener is attached whenever a deep link exists, even while the
                    // activate group is hidden.
                    if (game.seasonPassDeepLink != null) {
                        v.findViewById<WidthAdjustingMultilineButton>(R.id.activateButton)
                            .setOnClickListener {
                                SupercellId.sharedServices.analytics.trackEvent(
                                    "Game " + game.analyticsName,
                                    "click",
                                    "Activate"
                                )
                                fragment.getMainActivity()?.let { openUrl(it, game.seasonPassDeepLink) }
                            }
                    }

                    // Re-applies the pass count and the donate controls when observers are notified
                    // after a shop or friends change.
                    holder.onUpdate = { o, arg ->
                        v.findViewById<PassesView>(R.id.passesIcons).count = item.passes.size
                        BindDonateVisibilityAction(this, v, item)(o, arg)
                    }
                    // Running the closure once applies the initial count and donate state.
                    holder.onUpdate?.invoke(null, null)
                }
                is FriendRow -> {
                    // Friend rows pass 0 as the last argument, unlike the season and passes cards,
                    // which pass the list padding.
                    v.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                        roundTopCorners(data, position),
                        roundBottomCorners(data, position),
                        0,
                        0
                    )

                    v.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(
                        item.image
                    )
                    // A friend without a name is shown by tag in gray, and named friends are shown
                    // in black.
                    v.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    v.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                        ContextCompat.getColor(
                            v.context,
                            if (item.name != null) R.color.black else R.color.gray40
                        )
                    )

                    val gameNickname = item.gameNickname
                    // The playing-state binding is kept as onUpdate so later notifications can
                    // rerun it, and it is also run once now.
                    holder.onUpdate = BindFriendPlayingAction(this, item, holder, v, gameNickname)
                    holder.onUpdate?.invoke(null, null)

                    // Scores appear only when ranking is on and the friend has this game
                    // connected. The minimum width comes from the shared digit count, so every
                    // score column has the same width.
                    val score = item.score
                    if (score != null) {
                        v.findViewById<TextView>(R.id.scoreTextView).text = score.toString()
                        v.findViewById<TextView>(R.id.scoreTextView).minimumWidth =
                            getScoreMinWidth(v.findViewById(R.id.scoreTextView), item.scoreDigits)
                        v.findViewById<ImageView>(R.id.scoreIconView)
                            .setSrcKey("score_icon_$gameName.png")
                        v.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.VISIBLE
                    } else {
                        v.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
                    }

                    // Tapping a friend pushes their public profile built from this row's account,
                    // name, image and relationship.
                    v.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        fragment.getMainActivity()?.let {
                            it.push(
                                PublicProfileFragment.BackStackEntry(
                                    null,
                                    item.account,
                                    item.name,
                                    item.image,
                                    item.relationship,
                                    false,
                                    null
                                )
                            )
                        }
                    }
                }
                is OwnRow -> {
                    // Tag value 1 makes the drawing-order callback in onViewCreated draw this row
                    // after the untagged rows.
                    v.setTag(R.id.zorder_tag_id, 1)

                    v.findViewById<MyAvatarView>(R.id.ownImageView).setProfileImage(
                        item.image
                    )
                    v.findViewById<TextView>(R.id.ownNameLabel).text = item.name ?: item.tag
                    v.findViewById<TextView>(R.id.ownNameLabel).setTextColor(
                        ContextCompat.getColor(
                            v.context,
                            if (item.name != null) R.color.black else R.color.gray40
                        )
                    )
                    // A null in-game nickname hides the whole nickname container.
                    val gameNickname = item.gameNickname
                    if (gameNickname != null) {
                        v.findViewById<TextView>(R.id.ownPlayingNameLabel).text = gameNickname
                        // The icon may arrive after the holder is gone. A weak reference avoids
                        // keeping the holder alive, and the drawable is applied only while the
                        // holder still exists and still owns this row view.
                        val iconRef = WeakReference(holder)
                        iconCache.get("AppIcon_$gameName.png") { drawable ->
                            val actualHolder = iconRef.get()
                            if (actualHolder != null && actualHolder.containerView === v) {
                                v.findViewById<TextView>(R.id.ownPlayingNameLabel)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                            }
                        }

                        v.findViewById<LinearLayout>(R.id.ownGameNameContainer).visibility =
                            View.VISIBLE
                    } else {
                        v.findViewById<LinearLayout>(R.id.ownGameNameContainer).visibility =
                            View.GONE
                    }

                    // Same score layout as FriendRow, so the player's own row lines up with
                    // friends' scores.
                    val score = item.score
                    if (score != null) {
                        v.findViewById<TextView>(R.id.ownScoreTextView).text = score.toString()
                        v.findViewById<TextView>(R.id.ownScoreTextView).minimumWidth =
                            getScoreMinWidth(v.findViewById(R.id.ownScoreTextView), item.scoreDigits)
                        v.findViewById<ImageView>(R.id.ownScoreIconView)
                            .setSrcKey("score_icon_$gameName.png")
                        v.findViewById<LinearLayout>(R.id.ownScoreContainer).visibility =
                            View.VISIBLE
                    } else {
                        v.findViewById<LinearLayout>(R.id.ownScoreContainer).visibility = View.GONE
                    }
                }

                is ErrorRow -> {
                    // The error row gets inset-aware padding, a zero top margin and a bottom
                    // margin equal to the list's horizontal padding.
                    v.setPaddingInsetUpdater(12, false, R.id.body)
                    v.findViewById<LinearLayout>(R.id.errorContainer)
                        .let {
                            it.marginLayoutParams?.topMargin = 0
                            it.marginLayoutParams?.bottomMargin = it.context.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                            it.requestLayout()
                        }
                    // Retry only asks the shop for items again. The result then reaches shopResult
                    // through onShopChange and rebuilds the rows.
                    v.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                        .setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent(
                                "Game " + game.analyticsName,
                                "click",
                                "Retry"
                            )
                            SupercellId.sharedServices.shop.getShopItems()

                        }
                }

                is TopFriendsHeaderRow -> {
                    // If the label is missing, nothing is set. If the localized game name is not
                    // available right away, an empty string is substituted.
                    v.findViewById<TextView>(R.id.top_friends_label)?.let {
                        val friendGameName = SupercellId.sharedServices.localAssets.instantString("game_name_$gameName")
                        val replace = mapOf("game" to (friendGameName ?: ""))
                        v.findViewById<TextView>(R.id.top_friends_label).setTextKey("account_game_top_friends", *replace.map { Pair(it.key, it.value) }.toTypedArray())
                    }
                }
            }
        }

        /**
         * A cache holding one entry, keyed only by digit count. The starting value (0, 0) lets a
         * digit count of 0 return width 0 without measuring.
         */
        private var cachedScoreWidth = Pair(0, 0)
        private fun getScoreMinWidth(view: TextView, digitCount: Int): Int {
            if (cachedScoreWidth.first == digitCount) {
                return cachedScoreWidth.second
            }
            // Measures a string of that many zeros and rounds up. For 3 digits, "000" might
            // measure 41.2 px and is cached as 42.
            cachedScoreWidth = Pair(digitCount, ceil(view.paint.measureText((0 until digitCount).map { "0" }.joinToString(""))).toInt())
            return cachedScoreWidth.second
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    /**
     * The order matters. updateRows fills rows before the adapter is created from them, and each
     * service is subscribed before its fetch is started so the result is not missed. Nothing is
     * set up when no game matches.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val game = game

        if (game != null) {
            updateRows()

            view.findViewById<RecyclerView>(R.id.contentList).setHasFixedSize(true)
            // For each draw slot i, the children are sorted by their z-order tag (missing counts
            // as 0) and the i-th index is returned. The sort is stable, so equal tags keep layout
            // order. Tags [0, 1, 0] give the order 0, 2, 1.
            view.findViewById<RecyclerView>(R.id.contentList)
                .setChildDrawingOrderCallback { childCount, i ->
                    // draw children ordered by their z-order tag, untagged ones first
                    (0 until childCount)
                        .map { Pair(it, view.findViewById<RecyclerView>(R.id.contentList).getChildAt(it).getTag(R.id.zorder_tag_id) as? Int ?: 0) }
                        .sortedBy { it.second }[i].first
                }
            view.findViewById<RecyclerView>(R.id.contentList).layoutManager =
                LinearLayoutManagerWrapper(context)
            view.findViewById<RecyclerView>(R.id.contentList).adapter = GameAdapter(this, rows, game)

            // Shop data is requested only for games listed for passes. Otherwise shopResult stays
            // null and no passes rows appear.
            if (showPasses) {
                SupercellId.sharedServices.shop.onNextUi(onShopChange)

                SupercellId.sharedServices.shop.getShopItems()
            }

            // Friends are always requested, because the ranking and the friends-playing count
            // depend on them.
            SupercellId.sharedServices.friends.onNextUi(onFriendsChange)

            SupercellId.sharedServices.friends.getFriends()
        }
    }

    override fun onResume() {
        super.onResume()

        val game = game

        // Without a matching game, an error popup is shown, and closing it navigates back.
        if (game == null) {
            getMainActivity()?.showErrorMessagePopup("generic") {
                getMainActivity()?.backAction()
            }
        } else {
            // A game marked new is reported as seen each time the screen resumes while the flag is
            // still set on this game.
            if (game.isNew)
                SupercellId.sharedServices.clientState.action(
                    ClientStateStorage.Action.SawNewGame(
                        game.name
                    )
                )

            SupercellId.sharedServices.analytics.trackView("Game " + game.analyticsName)
        }
    }

    override fun onDestroyView() {
        // Anyone awaiting the old frame is cancelled, and a fresh deferred is ready for the next
        // view. Both listeners are removed before super, so no callback reaches requireView after
        // the view is gone.
        gameLogoFrameOnScreen.completeExceptionally(CancellationException())
        gameLogoFrameOnScreen = CompletableDeferred()

        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }

    /**
     * Builds the friends ranking: one row per friend, plus the player's own row when eligible,
     * sorted by score. Every row shares a digit count used to align score widths.
     */
    internal fun createRankingRows(
        friends: List<IdFriendInfo>,
        friendsPublicProfiles: List<IdPublicProfile>,
        game: String
    ): List<RankingRow> {
        // The digit count comes from the largest absolute score among friends for this game,
        // combined with the player's own score when present. It is null when no friend has a
        // score. The formula ceil(log10(x + 1)) gives 999 → 3 and 1000 → 4, with a floor of 1, so
        // 0 → 1.
        val scoreDigits = if (showRanking) {
            val allMaxScore = friendsPublicProfiles.mapNotNull { it.connectedSystems.firstOrNull { it.game == game }?.score?.absoluteValue }.maxOrNull()

            val profile = profile
            val myGame = this.game
            val rankingGroupMax = if (showRanking && profile != null && myGame?.score != null)
                if (allMaxScore == null) null else max(myGame.score!!, allMaxScore) else allMaxScore
            rankingGroupMax?.let { max(1, ceil(log10(it.toDouble() + 1)).toInt()) }
        } else null

        // Public profiles are indexed by account. If an account appears twice, the later profile
        // wins.
        val friendsPublicProfilesMap = mutableMapOf<IdSocialAccount?, IdPublicProfile?>()

        friendsPublicProfiles.forEach {
            friendsPublicProfilesMap[it.account] = it
        }

        val profile = profile
        val myGame = this.game
        // Friends without a public profile or without this game connected get no nickname and no
        // score.
        val result = friends.map {
            val player = friendsPublicProfilesMap[it.account]
            val connectedSystem =
                player?.connectedSystems?.firstOrNull { it.game == game }
            FriendRow(
                it.account,
                it.name,
                it.image,
                it.relationship,
                connectedSystem?.username,
                if (showRanking) {
                    if (connectedSystem != null) {
                        connectedSystem.score
                    } else {
                        null
                    }
                } else {
                    null
                },
                scoreDigits ?: 0
            )
        }.let { result ->
            if (showRanking && scoreDigits != null && profile != null && myGame != null && myGame.isConnected) {
                result + OwnRow(
                    profile.account,
                    profile.name,
                    profile.image,
                    myGame.username,
                    myGame.score,
                    scoreDigits
                )
            } else {
                result
            }
        }.sortedWith(compareBy(nullsLast(SupercellId.sharedServices.configuration.collator)) { it.name })
            .sortedWith(compareBy {
                // Three stable sorts where the last key dominates: first absolute score, highest
                // first, with no score as -1. Ties are then ordered named friends, unnamed
                // friends, own row, and then by name with the collator, nulls last. With own 50, A
                // 50 and B with no score, the order is A, own, B.
                if (it is OwnRow) 2 else if (it.name == null) 1 else 0
            }).sortedByDescending {
                it.getAbsScore() ?: -1
            }
        return result
    }

    /**
     * Rebuilds the full list from the current flags and results. It runs once when the view is
     * created and again whenever shop or friends results arrive.
     */
    private fun updateRows() {
        // Without a game name, the rows are left unchanged.
        val gameName = gameName ?: return
        rows = listOfNotNull(
            if (resources.isMobileLandscape()) {
                BannerRow
            } else {
                null
            },
            HeaderRow,
            if (showReward) {
                RewardRow
            } else {
                null
            }
        ) + run {
            // The season comes from the game itself, or from the configuration only when the
            // configuration's game is this game.
            val gameSeason = game?.season
            val season = if (gameSeason != null)
                gameSeason
            else {
                SupercellId.sharedServices.configuration.season.takeIf {
                    SupercellId.sharedServices.configuration.game == gameName
                }
            }
            listOfNotNull(
                season?.let { SeasonRow(it) }
            ) + (shopResult.takeIf { showPasses }?.let { it.shopItems }?.let {
                when (it) {
                    is Either.Left -> it.value.takeIf { it.inventory.isNotEmpty() }?.let {
                        listOf(PassesRow(it.inventory))
                    } ?: emptyList()
                    is Either.Right -> listOf(ErrorRow(it.value))
                }
            } ?: listOf())
        }.let {
            // The season and passes section gets its header and dividers only when it contains at
            // least one row.
            if (it.isNotEmpty()) {
                listOf(PassesHeaderRow) + addDividers(it)
            } else {
                emptyList()
            }
        } + friendsResult.takeIf { it?.isNotEmpty() == true }?.let {
            listOf(TopFriendsHeaderRow) + addDividers(it)
        }.orEmpty()
    }
}
