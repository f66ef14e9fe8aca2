/*
 * Shows the player's pending friend requests, received and sent, in a RecyclerView panel. The
 * friends service delivers Either results to onFriendsChange, which turns data into sorted row
 * groups with dividers and a header, an error into an ErrorRow, and null into a loading state.
 * Assigning rows switches between list and progress bar and hands the list to
 * FriendRequestsAdapter. The adapter binds each row kind, wiring accept and decline to
 * confirmInvite and declineInvite and row taps to the public profile screen. HeadFragment and
 * BackStackEntry give the header pane and panel geometry used when this screen is pushed.
 */
package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.SectionHeaderRow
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Either
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.join
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.math.roundToInt

/**
 * One shared header instance, handed to join when the row groups are combined.
 */
private val pendingRequestsHeader = SectionHeaderRow("account_friends_pending_requests")

private val divider = DividerRow()

// puts a divider between consecutive rows of the same kind
private fun addDividers(requests: List<Row>): List<Row> =
    requests.mapIndexed { index, row ->
        if (index in 1 until requests.size && requests[index - 1]::class.java == row::class.java) {
            // Example: received rows R1, R2, R3 become R1, divider, R2, divider, R3. Index 0 never
            // gets a divider, and since each call gets one group of a single row type, every later
            // row does.
            listOf(divider, row)
        } else {
            listOf(row)
        }
    }.flatten()

/**
 * For a five-row list, positions 1 to 4 get a top margin and positions 0 to 3 a bottom margin.
 */
private fun List<Row>.shouldAddTopMargin(position: Int) = position != 0
private fun List<Row>.shouldAddBottomMargin(position: Int) = position != this.size - 1
@JvmName("shouldAddTopMarginOf") private fun shouldAddTopMargin(rows: List<Row>, position: Int) = rows.shouldAddTopMargin(position)
@JvmName("shouldAddBottomMarginOf") private fun shouldAddBottomMargin(rows: List<Row>, position: Int) = rows.shouldAddBottomMargin(position)

class IngameFriendRequestsFragment : BaseFragment() {

    // Lives on the fragment, so it outlasts a recreated view. null hides the list and shows the
    // progress bar; a list does the opposite and is passed to the adapter if one is attached. The
    // setter calls requireView, so it may only run while the view exists.
    private var rows: List<Row>? = null
        set(value) {
            field = value
            if (value == null) {
                requireView().findViewById<RecyclerView>(R.id.invitesList)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.invitesList)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
            (requireView().findViewById<RecyclerView>(R.id.invitesList)?.adapter as? FriendRequestsAdapter)?.update(value)
        }

    override val toolbarBackgrounds: List<View>
        get() = listOfNotNull<View>(
            requireView().findViewById(R.id.toolbar_background),
            requireView().findViewById(R.id.toolbar_shadow)
        )

    override val toolbar: RelativeLayout
        get() = requireView().findViewById(R.id.toolbar_wrapper)

    override val toolbarBackgroundFadeInScrollDistance: Float
        get() = getDp(20)

    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.invitesList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_ingame_friend_requests, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Re-runs the setter so list and progress bar visibility match rows kept from an earlier
        // view; no adapter is attached yet, so no update is sent.
        rows = rows

        requireView().findViewById<RecyclerView>(R.id.invitesList).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManagerWrapper(requireContext())
            adapter = FriendRequestsAdapter(this@IngameFriendRequestsFragment, rows ?: emptyList())
        }

        // onFriendsChange is registered before getFriends is requested, so the reply reaches it.
        SupercellId.sharedServices.friends.let {
            it.onNextUi(onFriendsChange)
            it.getFriends()
        }
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("In-Game - Friend Requests")
    }

    override fun onDestroyView() {
        // Unsubscribed before the view is destroyed, since the callback assigns rows and the
        // setter needs the view.
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }

    // Only failures are handled, as an error popup; the tapped button stays disabled until the row
    // is bound again.
    private fun confirmInvite(row: FriendRequestReceivedRow) {
        SupercellId.sharedServices.friends.acceptRequest(row.account).failUiWith(this) { _, it ->
            getMainActivity()?.showErrorMessagePopup(it)
        }
    }

    private fun declineInvite(row: FriendRequestReceivedRow) {
        SupercellId.sharedServices.friends.rejectRequest(row.account).failUiWith(this) { _, it ->
            getMainActivity()?.showErrorMessagePopup(it)
        }
    }

    // Data becomes request rows, an error becomes one ErrorRow, and null sets rows to null, which
    // shows the progress bar.
    private val onFriendsChange = { either: Either<IdFriends, NormalizedError>? ->
        rows = when (either) {
            is Either.Left -> {
                // Newest first. A row that is not an Acquaintance takes the current time, so it
                // sorts ahead of the dated ones.
                val received = either.value.receivedInvites
                    .map { FriendRequestReceivedRow(it) }
                    .sortedByDescending { it.timestamp }
                // Sorted by name with the configured collator, null names last; the second
                // sortedWith is stable, so rows it counts as equal keep the collator order.
                val sent = either.value.sentInvites
                    .map { FriendRequestSentRow(it) }
                    .sortedWith(compareBy(nullsLast(SupercellId.sharedServices.configuration.collator)) { it.name })
                    .sortedWith(Comparator { o1, o2 -> emptyStringsLast(o1.name, o2.name) })

                // With both groups empty, a single empty-state message row is shown instead.
                if (received.isNotEmpty() || sent.isNotEmpty()) {
                    // Received rows come before sent; an empty group is dropped before dividers
                    // are added and the groups are joined with the header.
                    listOf(received, sent)
                        .filter { it.isNotEmpty() }
                        .map { addDividers(it) }
                        .join(pendingRequestsHeader)
                } else {
                    listOf(MessageRow("ingame_friend_requests_no_new_requests"))
                }
            }
            is Either.Right -> listOf(ErrorRow(either.value))
            null -> null
        }
    }

    // Binds sent, received, error and message rows; header and divider rows match no branch and
    // get nothing extra here.
    class FriendRequestsAdapter(
        fragment: IngameFriendRequestsFragment,
        rows: List<Row>
    ) : FragmentRowAdapter<IngameFriendRequestsFragment>(fragment, rows) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val view = holder.containerView
            when (item) {
                is FriendRequestSentRow -> {
                    // Margins and corner rounding depend on the position in the whole data list,
                    // headers and dividers included.
                    val topMargin = if (shouldAddTopMargin(data, position))
                        view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val bottomMargin = if (shouldAddBottomMargin(data, position))
                        view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    view.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                        roundTopCorners = roundTopCorners(data, position),
                        roundBottomCorners = roundBottomCorners(data, position),
                        marginTop = topMargin,
                        marginBottom = bottomMargin
                    )
                    view.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    view.findViewById<TextView>(R.id.friendNameLabel).apply {
                        // Without a name the tag is shown, in gray instead of black.
                        text = item.name ?: item.tag
                        setTextColor(ContextCompat.getColor(view.context, if (item.name != null) R.color.black else R.color.gray40))
                    }
                    // A tap pushes the public profile screen with the friend's account, name,
                    // image, relationship and incoming-request blocking flag.
                    view.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        fragment.getMainActivity()?.push(
                            PublicProfileFragment.BackStackEntry(
                                null,
                                item.account,
                                item.name,
                                item.image,
                                item.friend.relationship,
                                item.friend.blockIncomingFriendRequests,
                                null
                            )
                        )
                    }
                }
                is FriendRequestReceivedRow -> {
                    val topMargin = if (shouldAddTopMargin(data, position))
                        view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val bottomMargin = if (shouldAddBottomMargin(data, position))
                        view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    view.findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                        roundTopCorners = roundTopCorners(data, position),
                        roundBottomCorners = roundBottomCorners(data, position),
                        marginTop = topMargin,
                        marginBottom = bottomMargin
                    )
                    view.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    view.findViewById<TextView>(R.id.friendNameLabel).apply {
                        text = item.name ?: item.tag
                        setTextColor(ContextCompat.getColor(view.context, if (item.name != null) R.color.black else R.color.gray40))
                    }
                    // Shows how long ago the request arrived, from the row timestamp.
                    view.findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(item.timestamp)
                    view.findViewById<Button>(R.id.confirmButton).apply {
                        // Both buttons are enabled again on every bind, because a recycled view
                        // may still hold a button disabled by an earlier tap.
                        isEnabled = true
                    }
                    view.findViewById<Button>(R.id.declineButton).apply {
                        isEnabled = true
                    }
                    // The tapped button is disabled at once so repeated taps don't send the
                    // request again; only a rebind enables it.
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Accept")
                        fragment.confirmInvite(item)
                    }
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Decline")
                        fragment.declineInvite(item)
                    }
                    view.findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener {
                        fragment.getMainActivity()?.push(
                            PublicProfileFragment.BackStackEntry(
                                null,
                                item.account,
                                item.name,
                                item.image,
                                item.friend.relationship,
                                item.friend.blockIncomingFriendRequests,
                                null
                            )
                        )
                    }
                }
                is ErrorRow -> {
                    // Clears the error layout's top margin; requestLayout makes the changed params
                    // take effect.
                    view.findViewById<LinearLayout>(R.id.errorContainer).apply {
                        getMarginLayoutParams()?.topMargin = 0
                        requestLayout()
                    }
                    // Retry only requests friends again; the result arrives through
                    // onFriendsChange.
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Retry")
                        SupercellId.sharedServices.friends.getFriends()
                    }
                }
                is MessageRow -> {
                    // Forces the message image visible on each bind.
                    view.findViewById<ImageView>(R.id.message_image).apply {
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    // Header pane, used outside mobile landscape.
    class HeadFragment : NavigationBaseFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_ingame_friend_requests_head, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            setTransitionViews(
                listOfNotNull<View>(
                    requireView().findViewById(R.id.ingame_head_title_text_view),
                    requireView().findViewById(R.id.ingame_head_separator)
                )
            )
            super.onViewCreated(view, savedInstanceState)
        }

        companion object {
            @JvmField
            val sharedElements: Set<Int> = setOf(R.id.ingame_head_separator)
        }
    }

    // Opens this screen; it holds no state, so the parcel constructor reads nothing.
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this()

        override val slideOnEnter: Boolean
            get() = true

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = IngameFriendRequestsFragment::class.java

        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int =
            Companion.panelTopMargin(rootHeight, topInset, bottomInset)

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int =
            Companion.panelLeftMargin(rootWidth, leftInset, rightInset)

        /**
         * The top inset plus 68 dp, rounded to pixels.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int =
            topInset + getDp(68).roundToInt()

        /**
         * Mobile landscape gets close-style navigation and no head; otherwise light navigation
         * with HeadFragment.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (mainActivity.resources.isMobileLandscape()) LandscapeCloseNavigationFragment::class.java
            else LightNavigationFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            if (mainActivity.resources.isMobileLandscape()) NoneHeadFragment::class.java
            else HeadFragment::class.java

        /**
         * The head takes no width and shows no blue gradient.
         */
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int = 0

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = false

        // The entry has no state to write
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            /// Margin between the panel container and the left side of the root view
            private val PANEL_LEFT_MARGIN_MIN: Float get() = getDp(40)
            private val BODY_WIDTH_MIN: Float get() = getDp(320)

            /**
             * Roots at least getDp(600) tall, rounded, get a top margin of 10% of their height;
             * shorter roots get 0. Example: if getDp(600) is 1200 and rootHeight is 2000, the
             * margin is 200.
             */
            fun panelTopMargin(rootHeight: Int, topInset: Int, bottomInset: Int): Int {
                return if (rootHeight >= getDp(600).roundToInt()) {
                    (rootHeight * 0.10f).roundToInt()
                } else {
                    0
                }
            }

            fun panelLeftMargin(rootWidth: Int, leftInset: Int, rightInset: Int): Int {
                // The panel takes the larger of the minimum body width plus the right inset and
                // 55.6% of the root width; the rest is the left margin. Example: rootWidth 2000,
                // BODY_WIDTH_MIN 640, right inset 0 gives max(640, 1112) = 1112, so left is 888.
                val left = rootWidth - Math.max(BODY_WIDTH_MIN + rightInset, rootWidth * 0.556f).roundToInt()
                // A leftover below the left inset plus the minimum left margin gives 0 instead.
                return if (left >= leftInset + PANEL_LEFT_MARGIN_MIN.roundToInt()) left else 0
            }
        }
    }
}
