/*
 * Lists the player's received friend requests, newest first, each with confirm and decline buttons
 * and a tap-through to the sender's public profile. A listener subscribed in onViewCreated and
 * removed in onDestroyView feeds friends state to onFriendsChange, which turns it into rows.
 * Assigning rows toggles between the progress bar and the list and hands the rows to
 * InviteMessagesAdapter. A null state means loading, an error becomes a retryable error row, and
 * an empty invite list becomes a message row. Accept and reject go straight to the friends
 * service; only failures are handled here.
 */
package com.sellerex.id.ui.ingame.addfriends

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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Either
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.getDp
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.android.synthetic.main.fragment_ingame_friend_requests.*
import kotlinx.android.synthetic.main.fragment_ingame_friend_requests.view.*
import kotlinx.android.synthetic.main.fragment_ingame_friend_requests_head.view.*
import kotlin.math.roundToInt

/**
 * A single divider instance is shared by every list built by addDividers.
 */
private val divider = DividerRow()

/**
 * Puts a divider before every row except the first: [a, b, c] becomes [a, divider, b, divider, c];
 * an empty list stays empty.
 */
internal fun addDividers(friends: List<Row>): List<Row> {
    return friends.withIndex().flatMap { (index, row) ->
        if (index == 0) listOf(row) else listOf(divider, row)
    }
}

internal class IngameFriendRequestsFragment: BaseFragment() {
    /**
     * Null means nothing is loaded yet: the progress bar is shown and the list hidden; any list,
     * even an empty one, shows the list. The setter also passes the value to the adapter, and
     * while there is no view only the field changes.
     */
    private var rows: List<Row>? = null
        set(value) {
            field = value

            if (value == null) {
                view?.invitesList?.visibility = View.INVISIBLE
                view?.progressBar?.visibility = View.VISIBLE
            } else {
                view?.invitesList?.visibility = View.VISIBLE
                view?.progressBar?.visibility = View.INVISIBLE
            }

            (view?.invitesList?.adapter as? InviteMessagesAdapter)?.update(value)
        }

    override val toolbar: RelativeLayout?
        get() = view?.toolbar_wrapper

    override val toolbarBackgrounds: List<View>
        get() = listOfNotNull(view?.toolbar_background, view?.toolbar_shadow)

    override val toolbarBackgroundFadeInScrollDistance: Float = getDp(20)

    override val recyclerView: RecyclerView?
        get() = view?.invitesList

    override fun onCreateView(inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_ingame_friend_requests, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reassigning the current value reruns the setter now that the view exists, so visibility
        // matches rows kept from before the view was created.
        rows = rows

        invitesList.setHasFixedSize(true)
        invitesList.layoutManager = LinearLayoutManagerWrapper(context)
        // The adapter starts with the current rows, or an empty list while still loading.
        invitesList.adapter = InviteMessagesAdapter(this, rows ?: listOf())

        // Subscribing here and unsubscribing in onDestroyView ties the listener to the view's
        // lifetime; getFriends then requests fresh data for it.
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("In-Game - Friend Requests")
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }

    /**
     * For loaded friends, only invites whose relationship is Acquaintance become FriendRows,
     * sorted by descending timestamp and separated by dividers: invites stamped 5 and 9 plus one
     * of another status give [row 9, divider, row 5]. If every invite has another status the
     * result is an empty list, not the message row.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { friendsOrError ->
        val rows = when (friendsOrError) {
            is Either.Left -> {
                if (friendsOrError.value.receivedInvites.size > 0) {
                    friendsOrError.value.receivedInvites.mapNotNull { info ->
                        val rel = info.relationship
                        if (rel is IdRelationshipStatus.Acquaintance) {
                            FriendRow(info, rel)
                        } else {
                            null
                        }
                    }.sortedByDescending { it.timestamp }.let { addDividers(it) }
                } else {
                    listOf(MessageRow("ingame_friend_requests_no_new_requests"))
                }
            }

            is Either.Right -> {
                listOf(ErrorRow(friendsOrError.value))
            }
            null -> null
        }

        this.rows = rows
    }

    /**
     * Accepts the request from this row's account; a failure shows an error popup through the
     * fragment's main activity, and nothing else happens here on success.
     */
    private fun confirmInvite(row: FriendRow) {
        SupercellId.sharedServices.friends.acceptRequest(row.account)
                .failUiWith(this) { fragment, error ->
                    fragment.mainActivity?.showErrorMessagePopup(error)
                }
    }

    /**
     * Rejects the request the same way, with the same error handling.
     */
    private fun declineInvite(row: FriendRow) {
        SupercellId.sharedServices.friends.rejectRequest(row.account)
                .failUiWith(this) { fragment, error ->
                    fragment.mainActivity?.showErrorMessagePopup(error)
                }
    }

    /**
     * Binds friend, error and message rows; other rows, such as dividers, get no extra binding
     * here.
     */
    class InviteMessagesAdapter(fragment: IngameFriendRequestsFragment,
            rows: List<Row>): FragmentRowAdapter<IngameFriendRequestsFragment>(fragment, rows) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val containerView = holder.containerView
            when (item) {
                is FriendRow -> {
                    // Corner rounding of the card is decided from the row's position within the
                    // adapter data.
                    updateBackgroundAndShadow(containerView.findViewById<ConstraintLayout>(R.id.messageContainer),
                            roundTopCorners(data, position), roundBottomCorners(data, position), 0, 0)

                    containerView.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)

                    // Without a name the tag is shown, in gray instead of black.
                    containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                            ContextCompat.getColor(containerView.context,
                                    if (item.name == null) R.color.gray40 else R.color.black))

                    containerView.findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(item.timestamp)

                    // Both buttons are re-enabled on every bind, so a disabled state left by an
                    // earlier tap on a reused view does not carry over.
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                    // Each button disables itself when tapped so the request is sent once; it is
                    // enabled again only on the next bind.
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false

                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Accept")
                        fragment.confirmInvite(item)
                    }

                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false

                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Decline")
                        fragment.declineInvite(item)
                    }

                    // Tapping the card opens the sender's public profile with the account, name,
                    // image, relationship and block setting from this row.
                    containerView.findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener {
                        fragment.mainActivity?.push(PublicProfileFragment.BackStackEntry(
                                null,
                                item.account,
                                item.name,
                                item.image,
                                item.relationship,
                                item.friend.blockIncomingFriendRequests,
                                null))
                    }
                }
                is ErrorRow -> {
                    val errorContainer = containerView.findViewById<LinearLayout>(R.id.errorContainer)
                    // The error view's top margin is zeroed and a new layout is requested so the
                    // change applies.
                    errorContainer.marginLayoutParams?.topMargin = 0
                    errorContainer.requestLayout()
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Retry")

                        // Retry only refetches; the new state arrives through onFriendsChange and
                        // replaces the rows.
                        SupercellId.sharedServices.friends.getFriends()
                    }
                }
                is MessageRow -> {
                    containerView.findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Portrait header for this screen; the separator id is listed as a shared element.
     */
    class HeadFragment: NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(R.id.ingame_head_separator)
        }

        override fun onCreateView(inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?): View =
                inflater.inflate(R.layout.fragment_ingame_friend_requests_head, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Title and separator are registered as transition views before the base class setup
            // runs.
            setTransitionViews(listOfNotNull(view.ingame_head_title_text_view, view.ingame_head_separator))

            super.onViewCreated(view, savedInstanceState)
        }
    }

    /**
     * Stateless back stack entry: parcelling writes nothing and restoring creates a new instance.
     * Unlike the invite-friends entry, it always uses a back control, landscape or light.
     */
    class BackStackEntry: BackStack.Entry() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        override val bodyFragmentClass: Class<out BaseFragment> = IngameFriendRequestsFragment::class.java

        override val slideOnEnter: Boolean = true

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = false

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
                if (mainActivity.resources.isMobileLandscape()) {
                    LandscapeBackNavigationFragment::class.java
                } else {
                    LightBackNavigationFragment::class.java
                }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
                if (mainActivity.resources.isMobileLandscape()) {
                    ProfileLandscapeHeadFragment::class.java
                } else {
                    IngameFriendRequestsFragment.HeadFragment::class.java
                }

        // On tall screens the panel starts 10% of the root height below the top
        override fun panelTopMargin(mainActivity: MainActivity,
                rootHeight: Int,
                topInset: Int,
                bottomInset: Int): Int =
                if (rootHeight >= getDp(600).roundToInt()) (rootHeight * 0.1f).roundToInt() else 0

        override fun panelLeftMargin(mainActivity: MainActivity,
                rootWidth: Int,
                leftInset: Int,
                rightInset: Int): Int =
                ProfileLandscapeHeadFragment.panelLeftMargin(
                        rootWidth, leftInset, rightInset)

        /**
         * Header height is the top inset plus 68 dp, e.g. a 48 px inset where 68 dp is 136 px
         * gives 184 px.
         */
        override fun headHeight(mainActivity: MainActivity,
                contentAreaHeight: Int,
                topInset: Int,
                bottomInset: Int): Int = topInset + getDp(68).roundToInt()

        override fun headWidth(mainActivity: MainActivity,
                contentAreaWidth: Int,
                startInset: Int,
                endInset: Int): Int =
                ProfileLandscapeHeadFragment.headWidth(
                        contentAreaWidth, startInset, endInset)

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
