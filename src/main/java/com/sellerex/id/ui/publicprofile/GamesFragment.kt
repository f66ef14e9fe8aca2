/*
 * Games tab of a public profile: one row for each game the profile has connected, sorted by
 * localized game name, with online presence and, for friends, a season pass donation button. Rows
 * come from the parent's profile through updateSystems, presence is set from outside, and shop
 * data arrives through a subscription held from onViewCreated to onDestroyView. Presence and shop
 * changes don't rebuild rows; they only call notifyObservers on the adapter, while each bound row
 * keeps an onUpdate closure that recomputes its presence dot and donation state.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.game.donate.canDonate
import com.sellerex.id.ui.game.donate.donationSentOrInProgress
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.WidthAdjustingMultilineButton

private val divider = DividerRow()

/**
 * Same pattern as the friends list: [a, b] becomes [a, divider, b].
 */
private fun List<Row>.addDividers(): List<Row> {
    val list = ArrayList<Row>()
    forEachIndexed { index, row ->
        list += if (index == 0) listOf(row) else listOf(divider, row)
    }
    return list
}

/**
 * Localized game name used for sorting; a game without a name string sorts as the empty string,
 * ahead of named ones.
 */
internal val IdConnectedSystem.comparableName: String
    get() = SupercellId.sharedServices.localAssets.instantString("game_name_" + this.game) ?: ""

/**
 * English game name for analytics, falling back to the raw game key.
 */
internal val IdConnectedSystem.analyticsName: String
    get() = SupercellId.sharedServices.localAssets.instantDefaultEnglishString("game_name_" + this.game) ?: this.game

class GamesFragment : ViewPagerPageFragment() {
    private var rows: List<Row>? = null
        /**
         * Without a view (not created yet, or gone while the page is detached) the value is only
         * kept: onViewCreated builds the list from it.
         * Null means data is still loading: the spinner shows and the list is hidden.
         */
        private set(value) {
            field = value
            if (view == null) return
            if (value == null) {
                requireView().findViewById<RecyclerView>(R.id.gamesList)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.gamesList)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
            (requireView().findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.update(field)
        }

    /**
     * Set only on a real change, so assigning an equal map notifies nothing. If the view is
     * missing, only the value is kept.
     */
    internal var presence: Map<IdApp, IdPresenceStatus>? = null
        set(value) {
            if (field != value) {
                field = value
                (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.notifyObservers()
            }
        }

    /**
     * The setter needs the view, since requireView throws without one; its only feed,
     * onShopChange, is subscribed in onViewCreated and unsubscribed in onDestroyView.
     */
    private var shopResult: ShopData? = null
        set(value) {
            field = value
            val gamesAdapter = requireView().findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter
            gamesAdapter?.notifyObservers()
        }
    /**
     * Held as one lambda instance, so the same reference can be unsubscribed later.
     */
    private val onShopChange: (ShopData?) -> Unit = { shopResult = it }

    private var headerLayoutListener: View.OnLayoutChangeListener? = null

    internal val publicProfileFragment
        get() = parentFragment as? PublicProfileFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_public_profile_games, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rows and presence are taken from the parent before the adapter exists, so the adapter
        // below starts with them.
        updateSystems(publicProfileFragment?.profile)
        presence = publicProfileFragment?.presence
        requireView().findViewById<RecyclerView>(R.id.gamesList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.gamesList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.gamesList).adapter = GamesAdapter(this, rows ?: listOf())

        val conf = resources
        if (conf.isMobileLandscape) {
            val padding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            // Same header-following padding as the friends tab: the spinner padding equals the
            // header height, and the list padding adds the vertical list padding; changes are
            // posted and skipped when the value is unchanged.
            val listener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    requireView().findViewById<View>(R.id.progressBar)?.let {
                        val newPadding = view.height
                        if (newPadding != it.originalPaddingTop) {
                            it.post { it.originalPaddingTop = newPadding }
                        }
                    }

                    requireView().findViewById<RecyclerView>(R.id.gamesList)?.let {
                        val newPadding = view.height + padding
                        if (newPadding != it.originalPaddingTop) {
                            it.post { it.originalPaddingTop = newPadding }
                        }
                    }
                }
            }
            headerLayoutListener = listener
            // Attached to the parent's header and removed again in onDestroyView.
            publicProfileFragment?.profileHeader?.addOnLayoutChangeListener(listener)
        }

        SupercellId.sharedServices.shop.onNextUi(onShopChange)
    }

    override fun onDestroyView() {
        // Unsubscribes before the view goes, since the shop callback's setter requires a view.
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        headerLayoutListener?.let { publicProfileFragment?.profileHeader?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Public Profile Games")
    }

    /**
     * Only server data yields rows; any other previousNonLocal, or no profile, sets null and shows
     * the spinner. Sorting ignores case, so names "b" and "A" sort as A, b.
     */
    internal fun updateSystems(profile: IdPublicProfileData?) {
        rows = when (val previousNonLocal = profile?.previousNonLocal) {
            is IdPublicProfileData.FromServer -> previousNonLocal.connectedSystems.sortedWith { lhs, rhs ->
                lhs.comparableName.compareTo(rhs.comparableName, ignoreCase = true)
            }.map {
                GameRow(it)
            }.addDividers()
            else -> null
        }
    }

    /**
     * Donates a season pass for the game to the viewed account; without a known scid nothing
     * happens, and a failure shows the error popup.
     */
    internal fun donate(game: String) {
        publicProfileFragment?.account?.scid?.let { scid ->
            SupercellId.sharedServices.shop.donate(game, IdShopItem.Type.SEASON_PASS, scid).failUiWith(this) { _, it ->
                mainActivity?.showErrorMessagePopup(it)
            }
        }
    }

    /**
     * Binds GameRow entries only; divider rows get no extra binding here.
     */
    class GamesAdapter(fragment: GamesFragment, rows: List<Row>) : FragmentRowAdapter<GamesFragment>(fragment, rows) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            if (item is GameRow) {
                val view = holder.containerView
                val connected = item.connected
                val game = connected.game
                // Passes 0 for both offsets; rounding of the top and bottom corners follows the
                // row's position in data.
                view.findViewById<ConstraintLayout>(R.id.systemRowView).updateBackgroundAndShadow(
                    data.roundTopCorners(position),
                    data.roundBottomCorners(position),
                    0,
                    0
                )

                view.findViewById<TextView>(R.id.systemNameLabel).setTextKey("game_name_$game")
                view.findViewById<TextView>(R.id.systemNicknameLabel).text = connected.username
                // The nickname shows only when it is non-blank.
                view.findViewById<TextView>(R.id.systemNicknameLabel).visibility = if (!connected.username.isNullOrBlank()) View.VISIBLE else View.GONE
                // Progress entries become 1-based text parameters, so ["10"] gives {"1": "10"};
                // without progress the label is cleared and gone.
                connected.progress?.let {
                    view.findViewById<TextView>(R.id.systemLevelLabel).setTextKey("player_level_info_$game", it.mapIndexed { i, s -> "${i + 1}" to s }.toMap())
                    view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                }
                if (connected.progress == null) {
                    view.findViewById<TextView>(R.id.systemLevelLabel).text = null
                    view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                }
                // Icons and names use the game key in their asset names.
                view.findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_$game.png")

                // The viewed account's scid and relationship are read once at bind time and
                // captured by the closures below.
                val scid = fragment.publicProfileFragment?.account?.scid
                val relationship = fragment.publicProfileFragment?.profile?.relationship
                // Donation needs a friend relationship and the game listed in the remote
                // configuration's donate list.
                val showDonate = relationship is IdRelationshipStatus.Acquaintance.Friends &&
                    SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_DONATE_PASS)?.contains(game) == true
                // Recomputes the presence dot, shown when any app for this game is online, and the
                // donation groups: the button shows while a donation is possible and none is sent
                // or pending, and the pending group shows once one is.
                holder.onUpdate = { _, _ ->
                    view.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility =
                        if (fragment.presence?.entries?.find { it.key.game == item.connected.game && it.value.online } != null) View.VISIBLE else View.GONE

                    if (scid != null && showDonate) {
                        val canDonate = fragment.shopResult?.canDonate(game) ?: false
                        val donationSent = fragment.shopResult?.donationSentOrInProgress(game, scid) ?: false
                        view.findViewById<Group>(R.id.donateButtonGroup).visibility = if (canDonate && !donationSent) View.VISIBLE else View.GONE
                        view.findViewById<Group>(R.id.donatePendingGroup).visibility = if (donationSent) View.VISIBLE else View.GONE
                    }
                }
                // Runs once now, so the freshly bound row shows its current state without waiting
                // for a notification.
                holder.onUpdate?.invoke(null, null)

                if (scid != null && showDonate) {
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).setOnClickListener {
                        // The confirm popup gets the profile name, or an empty string, and donates
                        // only on OK.
                        fragment.mainActivity?.showDonateConfirmPopup(
                            game = game,
                            friend = fragment.publicProfileFragment?.profile?.name ?: "",
                            analyticsName = item.connected.analyticsName,
                            okCallback = { fragment.donate(game) }
                        )
                    }
                    // Both donate icons use the game's pass image.
                    view.findViewById<ImageView>(R.id.donateIcon).setSrcKey("pass_$game.png")
                    view.findViewById<ImageView>(R.id.donatePendingIcon).setSrcKey("pass_$game.png")
                } else {
                    view.findViewById<Group>(R.id.donateButtonGroup).visibility = View.GONE
                    view.findViewById<Group>(R.id.donatePendingGroup).visibility = View.GONE
                }
            }
        }
    }
}
