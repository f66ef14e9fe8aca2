/*
 * Shows the player's in-game friends as a list that can be added one at a time or all at once. A
 * fetch through the shared friends service reaches responseHandler, which passes friend rows to
 * updateFriends or an error to showError. Both set `rows`, whose setter switches between the
 * progress bar and the list and pushes the rows into FriendsAdapter. getRows marks seen friends,
 * sorts them and adds the warning, add-all and divider rows. The adapter binds each row type and
 * sends clicks back to the fragment's request, retry and add-all methods. Profile-change callbacks
 * update or remove rows, and BackStackEntry chooses the head and navigation fragments from the
 * screen shape.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.Row
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.ui.remoteassets.setUrlAvatarImage
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.all
import com.sellerex.id.util.dp
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

// region Divider / Quick invite

/**
 * Divider row placed between friend rows
 * @see IngameFriendsFragment
 */
private val divider = DividerRow()

/**
 * Prepends the optional Facebook warning row and the add-all row, and puts dividers between friend rows
 * @see IngameFriendsFragment
 */
internal fun addDividersAndQuickInvite(
    friends: List<FriendRow>,
    friendsDidExist: Boolean
): List<Row> {
    // The warning row is added only when at least one friend is a Facebook friend and the remote
    // flag is on, so an empty friend list never gets it.
    val facebookWarningNotificationRow = if (friends.any(FriendRow::isFacebookFriend) &&
        SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)
    ) FbWarningRow else null

    // listOfNotNull drops a null warning, so the list starts with either the warning and AddAllRow
    // or AddAllRow alone; AddAllRow is present even when there are no friends.
    val others = listOfNotNull<Row>(
        facebookWarningNotificationRow,
        AddAllRow(friends.size, friendsDidExist)
    )
    // A divider goes before every friend except the first, and the single shared divider instance
    // is reused. For example, friends A, B and C with the warning off give AddAllRow, A, divider,
    // B, divider, C.
    val all = others + friends
        .withIndex()
        .flatMap { if (it.index == 0) listOf(it.value) else listOf(divider, it.value) }
    return all
}

// endregion

class IngameFriendsFragment : BaseFragment(), FriendsStorage.PublicProfileChangedListener {

    override val toolbarBackgroundFadeInScrollDistance = 20.dp
    /**
     * Each getter looks its view up again, so these overrides can only be read while the fragment
     * has a view; requireView throws otherwise.
     */
    override val toolbar: View
        get() = requireView().findViewById(R.id.toolbar_wrapper)
    /**
     * listOfNotNull leaves out either view if the layout lacks it.
     */
    override val toolbarBackgrounds: List<View>
        get() = listOfNotNull(requireView().findViewById(R.id.toolbar_background), requireView().findViewById(R.id.toolbar_shadow))
    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.friendsList)

    /**
     * Collects the app account of every friend list passed to updateFriends while the fragment
     * lives, including lists edited locally, and is never cleared; onDetach reports the whole set
     * as seen.
     */
    private val friendsToSee = mutableSetOf<String>()
    /**
     * Null means loading. The field lives on the fragment, not the view, so the rows outlast a
     * view being destroyed and rebuilt.
     */
    internal var rows: List<Row>? = null
        set(value) {
            field = value
            // Without a view (the page under another one) the rows are only kept.
            if (view == null) return

            // INVISIBLE rather than GONE keeps the list's space in the layout while the progress
            // bar shows.
            if (value == null) {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                // Any non-null list, including one holding only an ErrorRow, shows the list and
                // hides the progress bar.
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
            (requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.update(value)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The asynchronous game-name callback holds the fragment only weakly, so it does not keep
        // the fragment reachable, and it sets no title once the fragment or its view is gone.
        val self = WeakReference(this)

        SupercellId.sharedServices.configuration.gameLocalizedName { gameName ->
            self.get()?.view?.findViewById<TextView>(R.id.toolbar_title)?.setTextKey("account_ingame_friend_heading", "game" to gameName)
        }

        // When rows are kept from an earlier view, they are shown at once instead of the progress
        // bar.
        if (rows == null) {
            requireView().findViewById<RecyclerView>(R.id.friendsList).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.friendsList).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManager(context)
        // The adapter starts with the kept rows, or with an empty list while loading; later
        // changes reach it through the rows setter.
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter =
            FriendsAdapter(view.context, this, rows ?: listOf())

        // From here on, profile changes for any account call publicProfileChanged on this
        // fragment.
        SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)

        // The friends are fetched only when no rows were kept, so rebuilding the view does not
        // fetch them again.
        if (rows == null) {
            getFriends()
        }
    }

// Friends

    private val responseHandler = SwitchMapper(
        { friends: List<IdIngameFriendInfo> ->
            updateFriends(friends.map { friend -> FriendRow(friend.appAccount, friend.username, friend.realname, friend.imageUrl, friend.isFacebookFriend, friend.profile) })
        },
        { error: Exception ->
            Log.d(this@IngameFriendsFragment.javaClass.name, "Error receiving friends ${error.message}")
            // The error replaces the whole list with one ErrorRow, whose retry button calls
            // showLoading and then getFriends.
            showError(NormalizedError.from(error))
        }
    )

    override fun onDetach() {
        // Reports every account shown before the base detach runs; on a later visit, getRows reads
        // these accounts back as seenInGameFriends and marks those rows seen, which hides their
        // new-friend indicator.
        SupercellId.sharedServices.clientState.action(ClientStateStorage.Action.SawIngameFriends(friendsToSee))
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // The view is tracked on every resume, so returning to this page counts again.
        SupercellId.sharedServices.analytics.trackView("In-game Friends")
    }

    private fun getFriends() {
        // The friend list is fetched and then processed by IngameFriendsFetcher, and the final
        // result or error goes to responseHandler.
        responseHandler.next(SupercellId.sharedServices.friends.getFriends().thenAsync(IngameFriendsFetcher))
    }

    /**
     * Called with fresh server lists and also with lists edited locally after requests or profile
     * changes, so every call both extends friendsToSee and rebuilds the rows.
     */
    fun updateFriends(friends: List<FriendRow>) {
        // With no client state, no friend counts as seen, so every row shows the new-friend
        // indicator.
        val seenInGameFriends = SupercellId.sharedServices.clientState.state?.seenInGameFriends ?: setOf()
        friendsToSee.addAll(friends.map { it.appAccount })
        rows = getRows(friends, rows, seenInGameFriends)
    }

    private fun getRows(friends: List<FriendRow>, oldRows: List<Row>?, seenFriendIds: Set<String>): List<Row> {
        // The flag sticks: it is true when this list has friends, or when the previous AddAllRow
        // had it set. For example, with 2 friends it is true; after both are sent requests the
        // list is empty, but the old AddAllRow carries true, so the row reads as all added instead
        // of none to add. When the old rows held only an ErrorRow, there is no AddAllRow, so an
        // empty list gives false.
        val friendsDidExist = (friends.isNotEmpty()) || ((oldRows?.firstOrNull { it is AddAllRow } as? AddAllRow)?.friendsDidExist ?: false)
        // Rows are copied with seen set to true instead of being changed, so other holders of the
        // old rows are not affected.
        val newFriends = friends.map { f -> if (seenFriendIds.contains(f.appAccount)) f.copy(seen = true) else f }

        // Three stable sorts are applied one after another, so the last one decides first: unseen
        // before seen, then rows with a game nickname before those without, then collator order of
        // the shown name. For example, unseen Bob with no nickname, seen Ann with a nickname and
        // unseen Cy with a nickname sort as Cy, Bob, Ann.
        return newFriends
            .sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name ?: it.tag ?: it.appAccount })
            .sortedWith(Comparator { a, b -> compareValues(a.gameNickname == null, b.gameNickname == null) })
            .sortedWith(Comparator { a, b -> compareValues(a.seen, b.seen) }).let { addDividersAndQuickInvite(it, friendsDidExist) }
    }

    /**
     * Clears the friend rows, so a later updateFriends from local edits starts from no friends
     * until a retry fetches again.
     */
    private fun showError(error: NormalizedError) {
        rows = listOf(ErrorRow(error))
    }

    private fun showLoading() {
        // Null makes the setter show the progress bar and hand null to the adapter.
        rows = null
    }

// Actions

    private fun sendFriendRequest(row: FriendRow) {
        // The row is removed before the request is sent, so it disappears at once; a failed
        // request is handed to IngameFriendsRequestFailureHandler with that row. A player who has
        // already sent a request gets it accepted, and anyone else gets a new request.
        rows?.filterIsInstance<FriendRow>()?.filter { !it.isTheSame(row) }?.let { updateFriends(it) }
        (if (row.profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived)
            SupercellId.sharedServices.friends.acceptRequest(row.account)
        else
            SupercellId.sharedServices.friends.createRequest(row.account)
        ).failUiWith(this, IngameFriendsRequestFailureHandler(row))
    }

    private fun sendFriendRequestToAll() {
        // The friend rows are captured before the list is cleared. Clearing leaves only AddAllRow,
        // with a count of 0 and friendsDidExist kept true from the old rows, so it shows the
        // all-sent state while the requests run.
        rows?.filterIsInstance<FriendRow>()?.let { friends ->
            updateFriends(listOf())
            // Players who sent a request go into the first group, and everyone else into the
            // second.
            val (acceptable, creatables) = friends.partition { it.profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }

            // An empty group skips the network call and resolves at once to no failures. A partial
            // failure maps the failed accounts back to their rows' app accounts. If the whole call
            // fails, every row in the group counts as failed. For example, 3 acceptable rows with
            // one failed account give a one-entry map.
            val acceptance: Deferred<Map<String, Exception>> = acceptable.takeIf { it.isNotEmpty() }?.let { acceptableFriends ->
                SupercellId.sharedServices.friends.acceptRequests(acceptableFriends.map { it.account })
                    .then(FailedAcceptRequestsMapper(acceptableFriends))
                    .mapFail(FailedAcceptRequestsFallback(acceptableFriends))
            } ?: CompletableDeferred(emptyMap<String, Exception>())

            // Works like the acceptance group above, but on the create call, whose Boolean success
            // values are dropped by the mapper.
            val creation: Deferred<Map<String, Exception>> = creatables.takeIf { it.isNotEmpty() }?.let { creatableFriends ->
                SupercellId.sharedServices.friends.createRequests(creatableFriends.map { it.account })
                    .then(FailedCreateRequestsMapper(creatableFriends))
                    .mapFail(FailedCreateRequestsFallback(creatableFriends))
            } ?: CompletableDeferred(emptyMap<String, Exception>())

            // Every row was cleared before the requests, so only the rows whose request failed
            // reappear, with an error popup.
            all(acceptance, creation).successUiWith(this, IngameFriendsAddAllResultHandler(friends))
        }
    }

// Friend Profile Changes

    override fun publicProfileChanged(profile: IdPublicProfile) {
        // Only the account and relationship of the new profile are used.
        publicProfileChanged(profile.account, profile.relationship)
    }

    override fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        // Strangers and players who sent a request can still be added, so their row stays with its
        // relationship updated. Any other status removes the row. Either way the list goes through
        // updateFriends again, so it is re-sorted and its accounts are added to friendsToSee.
        when (relationship) {
            is IdRelationshipStatus.Strangers, is IdRelationshipStatus.Acquaintance.RequestReceived ->
                rows?.filterIsInstance<FriendRow>()
                    ?.map { row -> if (row.account == account) row.copy(profile = row.profile.copy(relationship = relationship)) else row }
                    ?.let { updateFriends(it) }
            else ->
                rows?.filterIsInstance<FriendRow>()
                    ?.filter { row -> row.account != account }
                    ?.let { updateFriends(it) }
        }
    }

// Adapter

    class FriendsAdapter(context: Context, fragment: IngameFriendsFragment, data: List<Row>) :
        FragmentRowAdapter<IngameFriendsFragment>(fragment, data) {

        /**
         * The adapter keeps the context only weakly so that it does not keep the context
         * reachable.
         */
        internal val weakContext: WeakReference<Context> = WeakReference(context)
        val isMobileLandscape = context.resources.isMobileLandscape()
        /**
         * Once the context has been collected the loader does nothing; otherwise loading goes to
         * SystemImageCacheLoader with this adapter.
         */
        private val systemImageCache = VariantCache<BitmapDrawable> { name, callback ->
            weakContext.get()?.let { context ->
                SystemImageCacheLoader(this)(name, callback)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)

            // The indicator is placed only for view types whose layout holds both views.
            if ((viewHolder.containerView.findViewById<ImageView?>(R.id.newFriendIndicator) != null) &&
                (viewHolder.containerView.findViewById<ShapeableImageView?>(R.id.friendImageView) != null)) {

                // afterLaidOut is used because the image's position and width are known only after
                // layout.
                viewHolder.containerView.afterLaidOut {
                    // Place the indicator on the top end corner of the friend image
                    val image = viewHolder.containerView.findViewById<ShapeableImageView>(R.id.friendImageView)
                    val indicator = viewHolder.containerView.findViewById<ImageView>(R.id.newFriendIndicator)
                    // The indicator's right edge lines up with the image's right edge. For
                    // example, an image at x 16 with width 48 and an indicator 12 wide gives x 52.
                    indicator.x = image.x + image.width - indicator.width
                    indicator.y = image.y
                }
            }

            if ((viewHolder.containerView.findViewById<ImageView?>(R.id.fbExclamationMark) != null) &&
                (viewHolder.containerView.findViewById<ImageView?>(R.id.fbIcon) != null)
            ) {
                // The mark is placed after layout, when the icon's position and size are known.
                viewHolder.containerView.afterLaidOut {
                    // Place the exclamation mark on the top end corner of the Facebook icon
                    val icon = viewHolder.containerView.findViewById<ImageView>(R.id.fbIcon)
                    val exclamationMark = viewHolder.containerView.findViewById<ImageView>(R.id.fbExclamationMark)
                    // The mark's centre sits on the icon's top right corner. For example, an icon
                    // at x 10 with width 20 and an 8 by 8 mark give x 26 and y 4 above the icon's
                    // top.
                    exclamationMark.x = icon.x + icon.width - exclamationMark.width / 2f
                    exclamationMark.y = icon.y - exclamationMark.height / 2f
                }
            }

            if ((viewHolder.containerView.findViewById<ConstraintLayout?>(R.id.friendFbIconContainer) != null) &&
                (viewHolder.containerView.findViewById<ImageView?>(R.id.friendFbExclamationMark) != null) &&
                (viewHolder.containerView.findViewById<ImageView?>(R.id.friendFbIcon) != null)
            ) {
                // A layout-change listener, unlike the one-time placement above, runs again each
                // time the container is laid out, for example after onBindViewHolder changes its
                // visibility.
                viewHolder.containerView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer)
                    .addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                        val icon = viewHolder.containerView.findViewById<ImageView>(R.id.friendFbIcon)
                        val exclamationMark = viewHolder.containerView.findViewById<ImageView>(R.id.friendFbExclamationMark)
                        exclamationMark.x = icon.x + icon.width - exclamationMark.width / 2f
                        exclamationMark.y = icon.y - exclamationMark.height / 2f
                    }
            }

            return viewHolder
        }

        /**
         * Holders are reused across rows, so each branch sets every property it uses in both
         * states instead of relying on defaults.
         */
        @Suppress("DEPRECATION")
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, row: Row) {
            val containerView = holder.containerView

            if (row is FriendRow) {
                // Which corners are rounded depends on the row's position in the adapter data.
                containerView.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                    data.roundTopCorners(position),
                    data.roundBottomCorners(position),
                    0,
                    0
                )

                val profile = row.profile

                // Profiles with an scid show their profile image; other profiles fall back to the
                // row's image URL.
                if (profile.account.scid != null) {
                    containerView.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(profile.image)
                } else {
                    containerView.findViewById<ShapeableImageView>(R.id.friendImageView).setUrlAvatarImage(row.imageUrl)
                }

                // The label falls back from the real name to the tag and then to the app account,
                // and it is drawn gray whenever there is no real name.
                containerView.findViewById<TextView>(R.id.friendNameLabel).text = row.name ?: row.tag ?: row.appAccount
                @Suppress("DEPRECATION")
                containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(containerView.context, if (row.name == null) R.color.gray40 else R.color.black))

                if (row.gameNickname != null) {
                    // The cache callback can arrive after binding ends, so it holds the holder
                    // only weakly.
                    val holderRef = WeakReference(holder)
                    // The icon name is built from the configured game, for example AppIcon_
                    // followed by the game and .png.
                    val svgName = "AppIcon_" + SupercellId.sharedServices.configuration.game + ".png"
                    systemImageCache.get(svgName) { drawable ->
                        // Only apply the icon while the holder still shows this view
                        if (holderRef.get()?.containerView === containerView) {
                            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel)
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                        }
                    }
                    containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = row.gameNickname
                    containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.VISIBLE
                } else {
                    containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
                }

                // Re-enabled on every bind because the click handler below disables the button,
                // and a reused holder may still carry that state.
                containerView.findViewById<Button>(R.id.addButton).isEnabled = true

                // Dimmed to 0.4 when the player blocks incoming requests and has not sent one; the
                // button stays enabled and clickable.
                containerView.findViewById<Button>(R.id.addButton).alpha =
                    if ((profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived) || !profile.blockIncomingFriendRequests)
                        1.0f
                    else
                        0.4f

                // The click removes the row through sendFriendRequest, then disables the button so
                // the view cannot send a second request while it is still on screen.
                containerView.findViewById<Button>(R.id.addButton).setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Add")
                    fragment.sendFriendRequest(row)
                    it.isEnabled = false
                }

                containerView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                    // Nothing opens when the fragment has no main activity.
                    fragment.mainActivity?.push(
                        PublicProfileFragment.BackStackEntry(
                            null,
                            row.account,
                            profile.name,
                            profile.image,
                            profile.relationship,
                            profile.blockIncomingFriendRequests,
                            null
                        )
                    )
                }

                containerView.findViewById<ImageView>(R.id.friendFbExclamationMark)
                    .setImageDrawable(PathDrawable.newExclamationMark(containerView.context))

                // The icon uses the same two conditions that add the warning row at the top of the
                // list.
                containerView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer).visibility =
                    if (row.isFacebookFriend && SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED))
                        View.VISIBLE else View.GONE

                // The indicator stays until onDetach has reported the account and a later getRows
                // marks it seen.
                containerView.findViewById<ImageView>(R.id.newFriendIndicator).visibility =
                    if (!row.seen) View.VISIBLE else View.GONE
            } else if (row is AddAllRow) {
                val addAllRow: AddAllRow = row
                val friendsCount = row.friendsCount

                // A count above zero shows the add-all button and the count. Zero hides the button
                // and shows the sent icon, with text that depends on whether friends existed
                // earlier.
                if (friendsCount > 0) {
                    containerView.findViewById<WidthAdjustingMultilineButton?>(R.id.addAllFriendsButton)?.let { button ->
                        button.visibility = View.VISIBLE
                        button.setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Add all")
                            // The dialog opens only while the fragment has a main activity.
                            fragment.mainActivity?.let { mainActivity ->
                                openAddAllDialog(mainActivity)
                            }
                        }
                    }
                    containerView.findViewById<ImageView?>(R.id.allSentIconView)?.visibility = View.INVISIBLE
                    containerView.findViewById<TextView?>(R.id.friendsToAddView)?.setTextKey("account_ingame_friend_add_all_title", "count" to friendsCount.toString())
                } else {
                    containerView.findViewById<WidthAdjustingMultilineButton?>(R.id.addAllFriendsButton)?.let { button ->
                        button.visibility = View.GONE
                    }
                    containerView.findViewById<ImageView?>(R.id.allSentIconView)?.visibility = View.VISIBLE
                    containerView.findViewById<TextView?>(R.id.friendsToAddView)?.setTextKey(if (addAllRow.friendsDidExist) "account_ingame_friend_all_added_title" else "account_ingame_friend_none_to_add_title")
                }
            } else if (row == FbWarningRow) {
                // The warning row is matched by equality, and its message key is chosen from the
                // configured game.
                containerView.findViewById<ImageView>(R.id.fbExclamationMark).setImageDrawable(
                    PathDrawable.newExclamationMark(
                        containerView.context
                    )
                )
                containerView.findViewById<TextView>(R.id.messageTextView)
                    .setTextKeyBoldReplacements("account_ingame_friend_fb_${SupercellId.sharedServices.configuration.game}")
            } else if (row is ErrorRow) {
                // The error block's top margin is set to 0 here, and requestLayout applies the
                // change.
                containerView.findViewById<LinearLayout>(R.id.errorContainer).let { errorContainer ->
                    errorContainer.marginLayoutParams?.let { params ->
                        params.topMargin = 0
                    }
                    errorContainer.requestLayout()
                }
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Retry")
                    // showLoading sets rows to null first, so the progress bar shows while
                    // getFriends fetches again.
                    fragment.showLoading()
                    fragment.getFriends()
                }
            }
        }

        private fun openAddAllDialog(mainActivity: MainActivity) {
            // Only a confirm does anything: it sends requests to every friend row. Cancelling
            // leaves the list as it is.
            ConfirmDialogFragment.Builder("account_ingame_friend_dialog_add_all_heading", "account_ingame_friend_dialog_add_all_ok", "account_ingame_friend_dialog_add_all_cancel")
                .titleReplacement("game" to SupercellId.sharedServices.configuration.instantGameLocalizedName)
                .build()
                .apply {
                    setOnConfirmListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-game Friends - Add all dialog", "click", "Yes")
                        fragment.sendFriendRequestToAll()
                    }
                }
                .let {
                    mainActivity.showPopupDialog(it)
                }
        }
    }

// BackStackEntry

    internal class BackStackEntry : BackStack.Entry() {
        /**
         * The page slides in when it is pushed.
         */
        override val slideOnEnter = true

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            // The blue gradient shows in every layout except mobile landscape.
            return !mainActivity.resources.isMobileLandscape()
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        /**
         * The top inset plus the narrow or wide head height, rounded. For example, a top inset of
         * 24 on a small screen with a narrow height of 56.4 gives 80.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset +
                (if (mainActivity.resources.isSmallScreen()) {
                    HeadFragments.narrowHeight.roundToInt()
                } else {
                    HeadFragments.wideHeight.roundToInt()
                })
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // Mobile landscape gets the landscape back navigation; every other layout gets the
            // standard one.
            return if (mainActivity.resources.isMobileLandscape()) {
                LandscapeBackNavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Mobile landscape is checked before small screens, so a small screen in mobile
            // landscape still gets the landscape head.
            return if (mainActivity.resources.isMobileLandscape()) {
                ProfileLandscapeHeadFragment::class.java
            } else if (mainActivity.resources.isSmallScreen()) {
                LoggedInNarrowHeadFragment::class.java
            } else {
                LoggedInHeadFragment::class.java
            }
        }

        /**
         * Always this fragment, whatever the screen.
         */
        override val bodyFragmentClass: Class<out BaseFragment>
            get() = IngameFriendsFragment::class.java

        /**
         * The entry holds no state, so restoring it from a parcel builds a fresh entry without
         * reading anything.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * 0 marks the entry as holding no file descriptors.
         */
        override fun describeContents() = 0

        /**
         * Nothing is written, which matches createFromParcel reading nothing.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
}
