/*
 * Shows the profile's games as a list, with new games first and then the other games, and places
 * dividers inside each group. On attach the fragment subscribes to the profile, friends and shop
 * services. A profile emission rebuilds `rows`, and the `rows` setter hands the list to the
 * adapter. Friends and shop emissions only recompute per-game counts and notify the adapter, so
 * bound rows rerun their `onUpdate` closures. Connected games show a nickname, a level and a pass
 * badge, while unconnected games show how many friends play them. Tapping a row pushes a
 * GameFragment entry.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Either
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.SweepImageView
import kotlinx.android.synthetic.main.fragment_profile_connected_games.*
import kotlinx.android.synthetic.main.fragment_profile_connected_games.view.*

private val divider = DividerRow()

// Places a divider between consecutive rows.
private fun addDividers(rows: List<Row>) = rows
        .withIndex()
        .flatMap { (index, row) -> if (index == 0) listOf(row) else listOf(divider, row) }

internal class ConnectedGamesFragment : ViewPagerPageFragment() {

    /**
     * Nested, so it reads the fragment's private `profile`, `friends` and `passes` directly;
     * `data` is the current row list with dividers included.
     */
    internal class GamesAdapter(
        fragment: ConnectedGamesFragment,
        data: List<Row>
    ) : FragmentRowAdapter<ConnectedGamesFragment>(fragment, data) {

        /**
         * Shows the pass badge only when the remote SHOW_GAME_PASS list contains this game and the
         * count is positive; otherwise it clears and hides the badge.
         */
        private fun updatePasses(containerView: View, game: String) {
            // A null map or a game missing from the map both count as 0.
            val passes = fragment.passes?.getOrElse(game) { 0 } ?: 0
            if (SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS)?.contains(game) == true && passes > 0) {
                // Caps the label, so 150 passes shows "99+" and 3 passes shows "3".
                containerView.passesLabel.text = if (passes > 99) "99+" else passes.toString()
                containerView.passesIcon.setSrcKey("pass_" + game + ".png")

                containerView.passesLabel.visibility = View.VISIBLE
                containerView.passesIcon.visibility = View.VISIBLE
            } else {
                // Clears the bitmap so a recycled holder does not keep another game's pass icon.
                containerView.passesIcon.setImageBitmap(null)

                containerView.passesLabel.visibility = View.GONE
                containerView.passesIcon.visibility = View.GONE
            }
        }

        override fun onBindViewHolder(viewHolder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            when (item) {
                is GameRow -> {
                    val containerView = viewHolder.containerView
                    val game = item.game.name

                    // The last position in `data` gets no left padding, and every other row is
                    // indented by list_padding_horizontal; positions count divider rows too.
                    val paddingLeft = if (position == data.size - 1) 0 else containerView.resources.getDimensionPixelSize(
                            R.dimen.list_padding_horizontal
                    )

                    // Which corners are rounded depends on where this position sits in `data`.
                    containerView.systemRowView.updateBackgroundAndShadow(
                            data.roundTopCorners(position),
                            data.roundBottomCorners(position),
                            0,
                            paddingLeft
                    )

                    containerView.systemNameLabel.setTextKey("game_name_" + game)

                    if (item.game.isConnected) {
                        updatePasses(containerView, game)
                        // Stored on the holder so the pass badge can be recomputed without a
                        // rebind when the adapter notifies observers, such as after the `passes`
                        // setter runs.
                        viewHolder.onUpdate = { _, _ ->
                            updatePasses(containerView, game)
                        }
                        containerView.systemNicknameLabel.text = item.game.username
                        // A null or blank username hides the label entirely.
                        containerView.systemNicknameLabel.visibility = if (!item.game.username.isNullOrBlank()) View.VISIBLE else View.GONE

                        // The progress strings become numbered text-key arguments, so ["12",
                        // "Gold"] turns into {"1": "12", "2": "Gold"}; with no progress the label
                        // is cleared and hidden.
                        item.game.progress?.let { progress ->
                            containerView.systemLevelLabel.setTextKey("player_level_info_" + game, progress.foldIndexed(mapOf()) { index, map, s -> map.plus(Pair((index + 1).toString(), s)) })
                            containerView.systemLevelLabel.visibility = View.VISIBLE
                        } ?: run {
                            containerView.systemLevelLabel.text = null
                            containerView.systemLevelLabel.visibility = View.GONE
                        }
                    } else {
                        // Unconnected games never show a pass badge.
                        containerView.passesIcon.setImageBitmap(null)

                        containerView.passesLabel.visibility = View.GONE
                        containerView.passesIcon.visibility = View.GONE

                        // Reads the friends count when invoked: 1 uses the singular key, 3 uses
                        // the plural key with count "3", and 0 or a null map hides the label.
                        viewHolder.onUpdate = { _, _ ->
                            fragment.friends?.getOrElse(game) { 0 }?.let { friendsCount ->
                                if (friendsCount > 0) {
                                    containerView.systemNicknameLabel.setTextKey(
                                            if (friendsCount == 1) "account_games_info_friend_plays" else "account_games_info_friends_play",
                                            mapOf("count" to friendsCount.toString())
                                    )
                                    containerView.systemNicknameLabel.visibility = View.VISIBLE
                                } else {
                                    containerView.systemNicknameLabel.visibility = View.GONE
                                }
                            } ?: run {
                                containerView.systemNicknameLabel.visibility = View.GONE
                            }
                        }
                        // Runs the closure once now with null arguments, so the label matches the
                        // current friends map before any notification arrives.
                        viewHolder.onUpdate?.invoke(null, null)

                        containerView.systemLevelLabel.visibility = View.GONE
                    }

                    // `fragment.profile` is read at click time, so the entry carries the most
                    // recently loaded profile.
                    containerView.systemRowView.setOnClickListener {
                        fragment.getMainActivity()?.push(
                                GameFragment.BackStackEntry(fragment.profile, game)
                        )
                    }

                    // Turns off the platform click sound for the row.
                    containerView.systemRowView.isSoundEffectsEnabled = false

                    containerView.systemImageView.setSrcKey("AppIcon_" + game + ".png")
                    // The checkmark appears only on connected games.
                    containerView.checkmark.visibility = if (item.game.isConnected) View.VISIBLE else View.GONE
                }

                is NewGameRow -> {
                    val containerView = viewHolder.containerView
                    val game = item.game.name

                    val paddingLeft = if (position == data.size - 1) 0 else containerView.resources.getDimensionPixelSize(
                            R.dimen.list_padding_horizontal
                    )

                    containerView.systemRowView.updateBackgroundAndShadow(
                            data.roundTopCorners(position),
                            data.roundBottomCorners(position),
                            0,
                            paddingLeft
                    )

                    // Hands the row's new-system image view to NewGameTransitionCoordinator along
                    // with the entry; nothing happens if the main activity is unavailable.
                    containerView.systemRowView.setOnClickListener {
                        fragment.getMainActivity()?.let { activity ->
                            activity.push(GameFragment.BackStackEntry(fragment.profile, game), NewGameTransitionCoordinator(
                                    activity,
                                    game,
                                    containerView.newSystemImageView
                            ))
                        }
                    }

                    containerView.systemRowView.isSoundEffectsEnabled = false
                }
            }
        }
    }

    /**
     * Set by updateGames and read by the row click handlers.
     */
    private var profile: IdProfile? = null

    /**
     * Before the view exists `gamesList` is null and the adapter update is skipped; onViewCreated
     * then seeds the adapter from the stored value.
     */
    private var rows: List<Row>? = null
        set(value) {
            field = value

            (gamesList?.adapter as? GamesAdapter?)?.update(value)
        }

    /**
     * Maps a game name to the number of friends connected to it; the setter only notifies bound
     * rows and leaves the row list unchanged.
     */
    private var friends: Map<String, Int>? = null
        set(value) {
            field = value

            (gamesList?.adapter as? GamesAdapter?)?.notifyObservers()
        }

    /**
     * Maps a game name to the number of season-pass items that list it; as with `friends`, the
     * setter only notifies bound rows.
     */
    private var passes: Map<String, Int>? = null
        set(value) {
            field = value

            (gamesList?.adapter as? GamesAdapter?)?.notifyObservers()
        }

    /**
     * The lambdas are kept in fields so the same instances can be passed to unsubscribeOnNext in
     * onDetach. A null profile, or one with no available systems, shows loading.
     */
    private val onProfileChange = { profileData: ProfileData? ->
        runInMainThread {
            if (profileData != null && profileData.profile.availableSystems.isNotEmpty()) {
                updateGames(profileData.profile)
            } else {
                showLoading()
            }
        }

        Unit
    }

    private val onFriendsChange = { friendsData: Either<IdFriends, NormalizedError>? ->
        // Each friend counts at most once per game
        this.friends = friendsData?.left?.friends?.flatMap {
            it.connectedSystems.toSet()
        }?.groupingBy { it }?.eachCount()

        Unit
    }

    private val onShopChange = { shopData: ShopData? ->
        this.passes = shopData?.shopItems?.left?.inventory?.asSequence()?.filter {
            it.type == IdShopItem.Type.SEASON_PASS
        }?.flatMap {
            it.applications.asSequence()
        }?.groupingBy { it }?.eachCount()

        Unit
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Subscriptions span onAttach to onDetach, so they outlive the view; emissions with no
        // view still update the fields, but the setters then skip the adapter.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.shop.onNextUi(onShopChange)
    }

    override fun onDetach() {
        super.onDetach()

        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_connected_games, container, false).also {
            // Adds the vertical list padding on top of the list's original top padding.
            it.gamesList.originalPaddingTop += resources.getDimensionPixelSize(
                R.dimen.list_padding_vertical
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter starts from whatever rows were stored before the view existed.
        val gamesAdapter = GamesAdapter(this, rows ?: emptyList())
        gamesAdapter.data = rows ?: emptyList()
        gamesList.setHasFixedSize(true)
        gamesList.layoutManager = LinearLayoutManagerWrapper(context)
        gamesList.adapter = gamesAdapter

        // Applies the current profile state immediately rather than waiting for the next emission.
        onProfileChange(SupercellId.sharedServices.profile.state)
        // Requests shop items; the result reaches the fragment through onShopChange.
        SupercellId.sharedServices.shop.getShopItems()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Connected Games")
    }

    private fun updateGames(profile: IdProfile) {
        // When the flag is true, only connected games are kept.
        val hideNotConnectedGames = SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.HIDE_NOT_CONNECTED_GAMES)
        val allSystems = profile.games
                .asSequence()
                .filter {
                    !hideNotConnectedGames || it.isConnected
                }
                .sortedWith(Comparator { game1, game2 ->
                    when {
                        game1.isNew && !game2.isNew -> -1
                        !game1.isNew && game2.isNew -> 1

                        game1.isConnected && !game2.isConnected -> -1
                        !game1.isConnected && game2.isConnected -> 1

                        else -> game1.comparableName.compareTo(game2.comparableName, ignoreCase = true)
                    }
                })
                .toList().groupBy {
                    it.isNew
                }

        // New-game rows come first, then game rows; dividers go only inside a group, never between
        // the two groups, and empty groups are dropped.
        val rows = listOfNotNull(
                allSystems[true]?.map { NewGameRow(it) },
                allSystems[false]?.map { GameRow(it) }
        ).filter {
            !it.isEmpty()
        }.map {
            addDividers(it)
        }.flatten()

        // The profile is stored before the rows so that rows handed to the adapter come with the
        // matching profile already in place.
        this.profile = profile
        this.rows = rows
    }

    /**
     * A null row list is passed to the adapter as the loading state.
     */
    private fun showLoading() {
        this.rows = null
    }
}

// Views of a game row
private val View.systemRowView: ConstraintLayout
    get() = findViewById(R.id.systemRowView)

private val View.systemNameLabel: TextView
    get() = findViewById(R.id.systemNameLabel)

private val View.systemNicknameLabel: TextView
    get() = findViewById(R.id.systemNicknameLabel)

private val View.systemLevelLabel: TextView
    get() = findViewById(R.id.systemLevelLabel)

private val View.passesLabel: TextView
    get() = findViewById(R.id.passesLabel)

private val View.passesIcon: ImageView
    get() = findViewById(R.id.passesIcon)

private val View.systemImageView: ImageView
    get() = findViewById(R.id.systemImageView)

private val View.checkmark: ImageView
    get() = findViewById(R.id.checkmark)

private val View.newSystemImageView: SweepImageView
    get() = findViewById(R.id.newSystemImageView)
