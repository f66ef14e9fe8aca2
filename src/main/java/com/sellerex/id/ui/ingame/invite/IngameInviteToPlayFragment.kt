/*
 * Shows the user's friends who are online in an enabled game, below an invite-all row, and sends
 * invites for the chosen friends. Friend and presence updates arrive through callbacks registered
 * in onViewCreated. Each presence change re-runs onFriendsChange against the friends service's
 * current state, which filters friends, builds FriendRows and assigns rows. The rows setter
 * switches between list and progress bar, hands the list to FriendsAdapter and recounts friends. A
 * changed count notifies the adapter's observers. While resumed, a timer can poll friends.
 * sendInvites reads type and payload from this screen's BackStackEntry and then dismisses.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.guestAccountView
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.getDp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.roundToInt

/**
 * A single DividerRow instance is reused for every gap between rows.
 */
private val divider = DividerRow()
/**
 * Puts AddAllRow first and a divider before each later row. Friends [A, B] give [AddAllRow,
 * divider, A, divider, B], and an empty list gives just [AddAllRow].
 */
internal fun addDividersAndQuickInvite(friends: List<FriendRow>): List<Row> {
    val inviteAll = listOf<Row>(AddAllRow) + friends
    return inviteAll.withIndex().flatMap { (index, row) ->
        if (index == 0) listOf(row) else listOf(divider, row)
    }
}

class IngameInviteToPlayFragment : BaseFragment() {

    /**
     * Head shown above the list outside mobile landscape. Its title and separator are passed on as
     * transition views; listOfNotNull drops either one if the layout lacks it.
     */
    class HeadFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements: Set<Int> = setOf(
                R.id.ingame_head_separator
            )
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_invite_to_play_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            transitionViews = listOfNotNull(
                requireView().findViewById<TextView>(R.id.ingame_head_title_text_view),
                requireView().findViewById<View>(R.id.ingame_head_separator)
            )

            super.onViewCreated(view, savedInstanceState)
        }
    }

    /**
     * Back stack entry for this screen. type and payload are only forwarded to the invite request
     * in sendInvites, and they are parceled as two strings.
     */
    data class BackStackEntry(val type: String, val payload: String) : BackStack.Entry(), KParcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            private val PANEL_LEFT_MARGIN_MIN: Float
                get() = getDp(40)

            private val BODY_WIDTH_MIN: Float
                get() = getDp(320)

            /**
             * Returns the panel's left margin, or 0 when the space left over would be too narrow.
             * Example, taking the two minimums as 320 and 40 in the same units as the widths:
             * rootWidth 2000 with zero insets gives max(320, 1112) = 1112, so left = 888.
             * rootWidth 340 gives max(320, 189) = 320, so left = 20, which is below 40 and returns
             * 0.
             */
            fun panelLeftMargin(rootWidth: Int, leftInset: Int, rightInset: Int): Int {
                val left = rootWidth - maxOf(BODY_WIDTH_MIN + rightInset.toFloat(), rootWidth * 0.556f).roundToInt()

                return if (left >= leftInset + PANEL_LEFT_MARGIN_MIN.roundToInt()) left else 0
            }
        }

        /**
         * Reads the strings in the same order that writeToParcel writes them; a null string makes
         * !! throw.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = IngameInviteToPlayFragment::class.java

        override val slideOnEnter: Boolean = false

        /**
         * Content area height is the root height minus both insets. If it reaches the getDp(460)
         * threshold, the panel starts 30% down, for example 600 for rootHeight 2000; otherwise the
         * margin is 0.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int {
            val contentAreaHeight = rootHeight - topInset - bottomInset

            return if (contentAreaHeight >= getDp(460).roundToInt()) {
                (rootHeight * 0.3f).roundToInt()
            } else {
                0
            }
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return Companion.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        /**
         * Head height is the top inset plus a fixed getDp(68).
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + getDp(68).roundToInt()
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return 0
        }

        /**
         * Mobile landscape gets the close-style navigation and no head fragment. Other layouts use
         * the light navigation with HeadFragment.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                LandscapeCloseNavigationFragment::class.java
            } else {
                LightNavigationFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                NoneHeadFragment::class.java
            } else {
                HeadFragment::class.java
            }
        }

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = false

        /**
         * Order must match the Parcel constructor: type first, then payload.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(payload)
        }
    }

    override val toolbar: View
        get() = requireView().findViewById<RelativeLayout>(R.id.toolbar_wrapper)

    override val toolbarBackgrounds: List<View>
        get() = listOfNotNull(
            requireView().findViewById<View>(R.id.toolbar_background),
            requireView().findViewById<View>(R.id.toolbar_shadow)
        )

    override val recyclerView: RecyclerView
        get() = requireView().findViewById<RecyclerView>(R.id.friendsList)

    override val toolbarBackgroundFadeInScrollDistance: Float = getDp(20)

    /**
     * Null means the rows are still loading. The setter runs on each assignment, even with the
     * same value, and onViewCreated relies on this.
     */
    private var rows: List<Row>? = null
        set(value) {
            field = value

            // INVISIBLE hides the list but keeps its layout space, and the progress bar shows
            // until rows arrive.
            if (value == null) {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }

            (requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.update(value)

            // Only FriendRows are counted, so the invite-all row, dividers and an ErrorRow add
            // nothing; null rows give 0.
            friendsCount = rows?.count {
                it is FriendRow
            } ?: 0
        }

    /**
     * Polling timer. It exists only between onResume and onPause, and only when a refresh rate is
     * configured and websocket presence is off.
     */
    private var timer: Timer? = null

    /**
     * Presence per social account and app. Setting a different map rebuilds the rows from the
     * friends service's current state, because friends without presence are left out.
     */
    private var presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? = null
        set(value) {
            if (field != value) {
                field = value

                onFriendsChange(SupercellId.sharedServices.friends.state)
            }
        }

    /**
     * The configured app. Its game decides the enabled set, each friend's presence lookup, and the
     * icon and score assets.
     */
    private val app = SupercellId.sharedServices.configuration.app

    /**
     * The current game plus the remote cross-game list, as a set so duplicates collapse. It is
     * computed once on first use; a missing remote list leaves only the current game.
     */
    private val enabledGames by lazy {
        (listOf(app.game) + (SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.CROSS_GAME_INVITE_TO_PLAY_GAMES) ?: listOf())).toSet()
    }

    private val showRanking by lazy {
        // True only when the remote list exists and contains the current game.
        SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_FRIENDS_RANKING)?.contains(app.game) == true
    }

    private fun createFriendRows(friends: List<Pair<IdFriendInfo, Map<IdApp, IdPresenceStatus>>>): List<FriendRow> {
        // Number of digits of the largest absolute score, used to align the score column
        val scoreWidth = if (showRanking) {
            // Absolute values are used, so a minus sign is not counted. With no scores, maxOrNull()
            // gives null and the width falls back to 0.
            val mostDigits = friends.mapNotNull { (_, presences) -> presences[app] }.mapNotNull { presence -> presence.score?.absoluteValue }.maxOrNull()
            // Examples: a largest score of 999 gives ceil(log10(1000)) = 3. A score of 1000 gives
            // ceil(3.0004) = 4. A score of 0 gives 0, which maxOf raises to 1.
            mostDigits?.let { maxOf(1, ceil(log10(it.toDouble() + 1)).toInt()) } ?: 0
        } else {
            0
        }

        // Nickname and score come only from the presence for the current app. A friend who is
        // online only in another enabled game gets neither.
        return friends.asSequence().map { (friend, presences) ->
            val presence = presences[app]
            val score = if (showRanking) {
                presence?.score
            } else {
                null
            }
            FriendRow(friend, presence?.username, score, scoreDigits = scoreWidth)
        }.toList()
            .sortedWith(compareBy(nullsLast(SupercellId.sharedServices.configuration.collator)) { it.name })
            .sortedWith(Comparator { first, second -> emptyStringsLast(first.name, second.name) })
    }

    /**
     * Turns a friends result into rows. Success builds friend rows behind the invite-all row,
     * failure gives a single ErrorRow, and null sets rows to null for the loading state. The
     * friend-request badge is refreshed from the success value, or shows 0 otherwise.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { result ->
        rows = when (result) {
            is Either.Left -> {
                createFriendRows(result.value.friends.mapNotNull { friend ->
                    if (friend.account.scid == null && friend.account.appAccount?.app != app) {
                        null
                    } else {
                        val presences = presences?.get(friend.account)

                        if (presences == null) {
                            null
                        } else {
                            val enabledPresences = presences.filter { (app, presence) ->
                                app.game in enabledGames && presence.online
                            }

                            if (enabledPresences.isEmpty()) {
                                null
                            } else {
                                friend to enabledPresences
                            }
                        }
                    }
                }).let { addDividersAndQuickInvite(it) }
            }
            is Either.Right -> listOf(ErrorRow(result.value))
            else -> null
        }

        updateFriendRequestsCount(result?.left)
    }

    /**
     * Kept as a val, like onFriendsChange, so the same function object is passed to onNextUi and
     * to unsubscribeOnNext.
     */
    private val onPresenceChange: (Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) -> Unit = { result ->
        presences = result
    }

    /**
     * A changed value calls notifyObservers on the adapter, and the invite-all row reads this
     * count in its onUpdate. Equal values are ignored.
     */
    private var friendsCount = 0
        set(value) {
            if (field != value) {
                field = value
                (requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.notifyObservers()
            }
        }

    /**
     * Binds friend, invite-all and error rows. Rows of any other type, such as dividers, get
     * nothing bound here.
     */
    class FriendsAdapter(
        fragment: IngameInviteToPlayFragment,
        data: List<Row>
    ) : FragmentRowAdapter<IngameInviteToPlayFragment>(fragment, data) {
        /**
         * The last measured (digit count, pixel width) pair, starting at (0, 0).
         */
        private var cachedScoreWidth: Pair<Int, Int> = 0 to 0

        // Width of a string of zeros with the given number of digits, cached for the last digit count
        private fun getScoreMinWidth(view: TextView, digits: Int): Int {
            // Only one entry is kept. Rows with the same digit count reuse it, and a new count is
            // measured again.
            return if (digits == cachedScoreWidth.first) {
                cachedScoreWidth.second
            } else {
                cachedScoreWidth = digits to ceil(view.paint.measureText("0".repeat(digits))).toInt()

                cachedScoreWidth.second
            }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val view = holder.containerView

            when (item) {
                is FriendRow -> {
                    // Corner rounding depends on the row's position within data.
                    updateBackgroundAndShadow(
                        view.findViewById<LinearLayout>(R.id.friendContainer),
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        0
                    )

                    view.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    // Without a name, the tag is shown instead, in gray.
                    view.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    view.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(view.context,  if (item.name == null) R.color.gray40 else R.color.black))

                    // The nickname block uses the current app's game icon. clearPendingTextKey
                    // runs before the text is set directly.
                    if (item.gameNickname != null) {
                        view.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_${fragment.app.game}.png")
                        view.findViewById<TextView>(R.id.friendPlayingNameLabel).clearPendingTextKey()
                        view.findViewById<TextView>(R.id.friendPlayingNameLabel).text = item.gameNickname
                        view.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(view.context, R.color.gray60))
                        view.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                    } else {
                        view.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
                    }

                    if (item.score != null) {
                        view.findViewById<TextView>(R.id.scoreTextView).text = item.score.toString()
                        // The minimum width equals the width of scoreDigits zeros, so scores line
                        // up across rows.
                        view.findViewById<TextView>(R.id.scoreTextView).minimumWidth = getScoreMinWidth(view.findViewById<TextView>(R.id.scoreTextView), item.scoreDigits)
                        view.findViewById<ImageView>(R.id.scoreIconView).setSrcKey("score_icon_${fragment.app.game}.png")
                        view.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.VISIBLE
                    } else {
                        view.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
                    }

                    // The button disables itself on tap; sendInvites then dismisses the screen.
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton).setOnClickListener {
                        it.isEnabled = false

                        SupercellId.sharedServices.analytics.trackEvent("Invite to Play", "click", "Invite")

                        fragment.sendInvites(listOf(item))
                    }

                    // Tapping the row pushes the friend's public profile onto the main activity,
                    // if there is one.
                    view.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        val backStackEntry = PublicProfileFragment.BackStackEntry(
                            null,
                            item.account,
                            item.name,
                            item.image,
                            item.friend.relationship,
                            item.friend.blockIncomingFriendRequests,
                            null,
                            false
                        )

                        fragment.mainActivity?.push(backStackEntry)
                    }
                }
                is AddAllRow -> {
                    updateBackgroundAndShadow(
                        view.findViewById<LinearLayout>(R.id.invite_all_container),
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        0
                    )

                    // The stored callback reads fragment.friendsCount each time it runs. It is run
                    // once right away, so the label and button match the count at bind time; at 0
                    // the button is disabled.
                    holder.onUpdate = { _, _ ->
                        val friendsCount = fragment.friendsCount

                        view.findViewById<TextView>(R.id.online_friend_count_label)?.setTextKey("ingame_invite_to_play_online_count", "count" to friendsCount.toString())
                        view.findViewById<Button>(R.id.invite_all_button).isEnabled = friendsCount > 0
                    }
                    holder.onUpdate?.invoke(null, null)

                    view.findViewById<Button>(R.id.invite_all_button).setOnClickListener {
                        it.isEnabled = false

                        SupercellId.sharedServices.analytics.trackEvent("Invite to Play", "click", "Invite all")

                        // Invites every FriendRow in rows as they are at tap time.
                        fragment.sendInvites(fragment.rows?.filterIsInstance<FriendRow>())
                    }
                }
                is ErrorRow -> {
                    // The error block's top margin is set to zero, then requestLayout applies the
                    // change.
                    view.findViewById<LinearLayout>(R.id.errorContainer).marginLayoutParams?.topMargin = 0
                    view.findViewById<LinearLayout>(R.id.errorContainer).requestLayout()
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Invite to Play", "click", "Retry")

                        // The result is discarded; the call is kept for the refresh it starts.
                        SupercellId.sharedServices.friends.getFriends()
                    }
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_invite_to_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assigning rows again re-runs the setter, so list and progress visibility match the
        // current rows. No adapter exists yet, so the adapter update and the count notify do
        // nothing.
        rows = rows

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManager(context)
        // The adapter starts with the current rows, or an empty list while loading.
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = FriendsAdapter(
            this,
            rows ?: listOf()
        )

        // Guest accounts get no add-friends button.
        if (mainActivity?.guestAccountView == true) {
            requireView().findViewById<View>(R.id.addFriendsButton).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.addFriendsButton).setOnClickListener {
                mainActivity?.push(IngameAddFriendsFragment.BackStackEntry())
            }
        }

        // Both callbacks are registered before getFriends starts a refresh.
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.presences.onNextUi(onPresenceChange)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onDestroyView() {
        // Unsubscribes the same function objects that onViewCreated registered, before the view is
        // destroyed; both callbacks call requireView.
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.presences.unsubscribeOnNext(onPresenceChange)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        SupercellId.sharedServices.analytics.trackView("Invite to Play")

        // A missing or 0 refresh rate turns polling off.
        val refreshRate = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_REFRESH_RATE) ?: 0L

        if (refreshRate == 0L) {
            return
        }

        val refreshRateMin = 5000L

        // Rate in milliseconds, with a floor of 5000: a remote 2000 becomes 5000, and 10000 stays
        // 10000.
        val delay = maxOf(refreshRate, refreshRateMin)

        if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
            // fixedRateTimer runs its task on its own background thread, first after one delay and
            // then every delay. With websocket presence on, no timer is started.
            timer = fixedRateTimer("profileRefresh", initialDelay = delay, period = delay) {
                SupercellId.sharedServices.friends.getFriends()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Cancelling stops polling while paused; onResume creates a new timer.
        timer?.cancel()
        timer = null
    }

    /**
     * Pending received invites drive the badge. With any, the plus sign is replaced by the count.
     * With none, or with no friends data, the plus sign shows and the count is hidden.
     */
    private fun updateFriendRequestsCount(friends: IdFriends?) {
        val count = friends?.receivedInvites?.size ?: 0

        requireView().findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.visibility = if (count > 0) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.addFriendsButtonNotification)?.visibility = if (count <= 0) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.addFriendsButtonNotification)?.text = count.toString()
    }

    /**
     * Needs this screen's BackStackEntry for type and payload. With no entry or no rows, nothing
     * is sent, but the screen is dismissed in every case.
     */
    private fun sendInvites(rows: Collection<FriendRow>?) {
        val backStackEntry =
            backStackEntry<BackStackEntry>()

        if (backStackEntry != null && !rows.isNullOrEmpty()) {
            val accounts = rows.map { it.account }

            SupercellId.sharedServices.socialApi.inviteFriendsToPlay(
                accounts,
                backStackEntry.type,
                backStackEntry.payload
            ).subscribeUiWith(this, { _, result ->
                val failedAccounts = result.filterValues { it.right != null }

                if (failedAccounts.isNotEmpty()) {
                    SupercellId.inviteToPlayFailed(failedAccounts.keys)
                }
            }, { _, _ ->
                SupercellId.inviteToPlayFailed(accounts)
            })

            // Called right after the request starts, before any result arrives. Accounts are
            // reported as invited first, and any failures are reported later.
            SupercellId.invitedToPlay(accounts)
        }

        SupercellId.dismiss()
    }
}
