/*
 * Friends tab of a public profile: it waits on the parent's account promise to request the friend
 * list, turns each friend into a FriendRow, and shows friends before strangers, with dividers
 * inside each group. rows holds the shown list, and setRows switches between spinner and list and
 * feeds FriendsAdapter. Relationship changes come from the add button, which updates the row
 * before the request and reverts it on failure, and from the friends storage listener; both
 * rebuild through updateFriends. In mobile landscape the list padding follows the profile header's
 * height.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.android.synthetic.main.fragment_public_profile_friends.view.*
import kotlinx.coroutines.CompletableDeferred
import java.util.Date

/**
 * One divider instance is shared between all inserted positions.
 */
private val divider = DividerRow()

/**
 * Puts a divider only between neighbours: [a, b, c] becomes [a, divider, b, divider, c], and an
 * empty list stays empty.
 */
private fun List<FriendRow>.addDividers(): List<Row> {
    val list = ArrayList<Row>()
    forEachIndexed { index, friendRow ->
        list += if (index == 0) listOf(friendRow) else listOf(divider, friendRow)
    }
    return list
}

class FriendsFragment : ViewPagerPageFragment(), FriendsStorage.PublicProfileChangedListener {

    /**
     * Null when the page isn't hosted by a PublicProfileFragment; the header listener and the
     * account promise both come from it.
     */
    private val publicProfileFragment get() = parentFragment as? PublicProfileFragment

    private var rows: List<Row>? = null

    /**
     * Kept so onDestroyView can remove the listener from the parent's profile header.
     */
    private var headerLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * A null value means loading: the progress bar is shown and the list hidden. Any list, even an
     * empty one, shows the list. Without a view (the page detached) the rows are only kept.
     */
    private fun setRows(value: List<Row>?) {
        rows = value
        if (view == null) return
        val friendsListView = requireView().friendsList
        if (value == null) {
            friendsListView?.visibility = View.INVISIBLE

            val progressBar = requireView().progressBar
            progressBar?.visibility = View.VISIBLE
        } else {
            friendsListView?.visibility = View.VISIBLE

            val progressBar = requireView().progressBar
            progressBar?.visibility = View.INVISIBLE
        }

        (friendsListView?.adapter as? FriendsAdapter)?.update(value)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_public_profile_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (resources.isMobileLandscape()) {
            // In mobile landscape the progress bar and the friends list are padded below the profile header
            val originalMarginTop = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            // Top paddings follow the header height: the spinner gets the header height, and the
            // list gets it plus the vertical list padding, so a 300 px header with 16 px padding
            // gives 316. Each change is posted rather than applied inside this layout pass, and
            // only when the value differs.
            val layoutListener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                val progressBar = requireView().progressBar
                if (progressBar != null && v.height != progressBar.originalPaddingTop) {
                    val height = v.height
                    progressBar.post {
                        progressBar.originalPaddingTop = height
                    }
                }

                val list = requireView().friendsList
                if (list != null &&
                    v.height + originalMarginTop != list.originalPaddingTop) {
                    val height = v.height + originalMarginTop

                    list.post {
                        // Saving and restoring the layout manager state keeps the scroll position
                        // across the padding change.
                        val savedState = list.layoutManager?.onSaveInstanceState()
                        list.originalPaddingTop = height
                        list.layoutManager?.onRestoreInstanceState(savedState)
                    }
                }
            }
            headerLayoutListener = layoutListener
            publicProfileFragment?.profileHeader?.addOnLayoutChangeListener(layoutListener)
        }

        // Applies visibility for any rows kept while the view was gone; the adapter doesn't exist
        // yet, so it is built from rows just below.
        setRows(rows)

        requireView().friendsList.setHasFixedSize(true)
        requireView().friendsList.layoutManager = LinearLayoutManager(context)
        requireView().friendsList.adapter = FriendsAdapter(this, rows ?: listOf())
        // Registers for relationship changes made elsewhere, which arrive in publicProfileChanged.
        SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)
        getFriends()
    }

    /**
     * Removes only the header listener; the rows stay for the next view.
     */
    override fun onDestroyView() {
        headerLayoutListener?.let { publicProfileFragment?.profileHeader?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Public Profile Friends")
    }

    /**
     * Each request promise goes through this SwitchMapper via next. On success every friend info
     * becomes a FriendRow; on failure the error is logged and an error row replaces the list.
     */
    private val responseHandler = SwitchMapper<List<IdFriendInfo>>({ list ->
        updateFriends(list.map { friend ->
            FriendRow(
                friend.account,
                friend.name,
                friend.image,
                friend.relationship,
                friend.mutualFriends,
                friend.blockIncomingFriendRequests
            )
        })
    }, { error ->
        Log.d(javaClass.name, "Error receiving friends " + error.message)
        showError(NormalizedError.from(error))
    })

    private fun getFriends() {
        // Without a parent fragment, an already failed promise carrying a generic API error is
        // used, so the error row appears instead of a spinner that never ends.
        val accountPromise = publicProfileFragment?.accountPromise ?:
            CompletableDeferred<IdSocialAccount>().apply {
                completeExceptionally(ApiError("generic"))
            }

        // The friend request starts only once the account promise resolves.
        val promise = accountPromise.thenAsync { account ->
            SupercellId.sharedServices.socialApi.getFriends(account)
        }

        responseHandler.next(promise)
    }

    /**
     * Sorting runs twice, and the second sort is stable: rows are first ordered by name, or tag
     * when unnamed, with the configured collator; then emptyStringsLast is applied over the names,
     * keeping that order for ties.
     */
    internal fun updateFriends(allFriendRows: List<FriendRow>) {
        val collator = SupercellId.sharedServices.configuration.collator
        val sortedFriends = allFriendRows
            .sortedWith(compareBy(collator) { it.name ?: it.tag })
            .sortedWith(Comparator { first, second -> emptyStringsLast(first.name, second.name) })

        // Divide in to groups where strangers are in the last group, also drop missing and empty groups.
        // This results in [friends, strangers].
        val partition = sortedFriends.groupBy { it.relationship is IdRelationshipStatus.Strangers }
        // Friends and acquaintances come first and strangers last, with dividers only inside a
        // group: friends [A, B] and strangers [C] give [A, divider, B, C]. No rows give an empty,
        // visible list.
        val groups = listOfNotNull(partition[false], partition[true]).filter { it.isNotEmpty() }

        setRows(groups.flatMap { it.addDividers() })
    }

    private fun showError(error: NormalizedError) {
        // An error replaces the whole list with a single error row.
        setRows(listOf(ErrorRow(error)))
    }

    private fun showLoading() {
        setRows(null)
    }

    /**
     * The relationship captured in row at click time is what a failure restores; the optimistic
     * state is RequestSent with the current date.
     */
    private fun sendFriendRequest(row: FriendRow) {
        // Show the request as sent right away
        rows?.let { currentRows ->
            val friendRows = currentRows.filterIsInstance<FriendRow>().map {
                if (it.isTheSame(row)) {
                    it.copy(relationship = IdRelationshipStatus.Acquaintance.RequestSent(Date()))
                } else {
                    it
                }
            }
            updateFriends(friendRows)
        }

        // Do the actual api call
        SupercellId.sharedServices.friends.createRequest(row.account).failUiWith(this) { fragment, relationship ->
            val mainActivity = fragment.getMainActivity()
            mainActivity?.showErrorMessagePopup(relationship)
            // Api call failed, revert back to previous relationship
            fragment.rows?.let { currentRows ->
                val friendRows = currentRows.filterIsInstance<FriendRow>().map {
                    if (it.isTheSame(row)) {
                        // copy keeps every other field, so only the relationship is rolled back.
                        it.copy(relationship = row.relationship)
                    } else {
                        it
                    }
                }
                fragment.updateFriends(friendRows)
            }
        }
    }

    override fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        // Set when any row matches the account, so unrelated changes don't rebuild the list; while
        // loading or showing an error there are no friend rows and nothing happens.
        var trueModification = false
        val rows = this.rows?.filterIsInstance<FriendRow>()?.map { row ->
            var finalRow = row
            // Accounts are matched by equality, and every matching row takes the new relationship.
            if (row.account == account) {
                finalRow = finalRow.copy(relationship = relationship)
                trueModification = true
            }

            finalRow
        }

        if (trueModification && rows != null) {
            updateFriends(rows)
        }
    }

    override fun publicProfileChanged(profile: IdPublicProfile) {
        // A full profile change forwards only its account and relationship.
        publicProfileChanged(profile.account, profile.relationship)
    }

    class FriendsAdapter(fragment: FriendsFragment, data: List<Row>) :
        FragmentRowAdapter<FriendsFragment>(fragment, data) {

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val itemView = holder.containerView

            when (item) {
                is FriendRow -> {
                    // Passes 0 for the last row and the horizontal list padding for every other
                    // row as the last argument; top and bottom corner rounding depend on the row's
                    // position in data.
                    val margin = when {
                        position == data.size - 1 -> 0
                        else -> itemView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    }
                    itemView.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        margin
                    )

                    // Unnamed friends show their tag in gray.
                    itemView.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    itemView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag

                    itemView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            if (item.name == null) R.color.gray40 else R.color.black
                        )
                    )

                    // Sets the status text for each relationship: strangers show a mutual friends
                    // count, and the others a fixed status key.
                    when (item.relationship) {
                        is IdRelationshipStatus.Strangers -> {
                            itemView.findViewById<TextView>(R.id.friendStatusLabel)
                                .setMutualFriendsTextKey(item.mutualFriends)
                        }
                        is IdRelationshipStatus.Acquaintance.RequestSent -> {
                            itemView.findViewById<TextView>(R.id.friendStatusLabel)
                                .setTextKey("account_friend_profile_friend_status_invite_sent")
                        }
                        is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                            itemView.findViewById<TextView>(R.id.friendStatusLabel)
                                .setTextKey("account_friend_profile_friend_status_invite_received")
                        }
                        is IdRelationshipStatus.Acquaintance.Friends -> {
                            itemView.findViewById<TextView>(R.id.friendStatusLabel)
                                .setTextKey("account_friend_profile_friend_status_friend")
                        }
                    }

                    // Strangers get the add button and separator instead of the arrow; every other
                    // relationship shows only the arrow.
                    itemView.findViewById<ImageView>(R.id.arrowImageView).visibility =
                        if (item.relationship is IdRelationshipStatus.Strangers) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }

                    itemView.findViewById<View>(R.id.buttonSeparator).visibility =
                        if (item.relationship is IdRelationshipStatus.Strangers) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                    itemView.findViewById<Button>(R.id.addButton).visibility =
                        if (item.relationship is IdRelationshipStatus.Strangers) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                    // Dim the add button if the user blocks incoming friend requests
                    itemView.findViewById<Button>(R.id.addButton).alpha =
                        if (item.blockIncomingFriendRequests) 0.4f else 1f

                    // Opens this friend's public profile with the row's known data, passing null
                    // for the first and last arguments.
                    itemView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        fragment.getMainActivity()?.push(
                            PublicProfileFragment.BackStackEntry(null,
                                item.account, item.name, item.image, item.relationship, item.blockIncomingFriendRequests,
                                null))
                    }

                    // The click is tracked before the optimistic request, so the event is logged
                    // even if the request fails.
                    itemView.findViewById<Button>(R.id.addButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile Friends", "click", "Add")
                        fragment.sendFriendRequest(item)
                    }
                }
                is ErrorRow -> {
                    // The error container's top margin is forced to 0 in this list.
                    itemView.findViewById<LinearLayout>(R.id.errorContainer).also { layout ->
                        layout.marginLayoutParams?.topMargin = 0
                        layout.requestLayout()
                    }
                    itemView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile Friends", "click", "Retry")
                        // Retry shows the spinner first, then starts a new request through the
                        // same handler.
                        fragment.showLoading()
                        fragment.getFriends()
                    }
                }
            }
        }

        /**
         * Picks the text key by count: 0 and 1 have their own keys, and any other value, such as
         * 5, uses the plural key with number "5".
         */
        private fun TextView.setMutualFriendsTextKey(mutualFriends: Int) {
            when (mutualFriends) {
                0 -> setTextKey("account_friend_profile_friend_status_no_mutual_friends")
                1 -> setTextKey("account_friend_profile_friend_status_single_mutual_friend")
                else -> {
                    setTextKey(
                        "account_friend_profile_friend_status_more_than_one_mutual_friends",
                        "number" to "$mutualFriends"
                    )
                }
            }
        }
    }
}
