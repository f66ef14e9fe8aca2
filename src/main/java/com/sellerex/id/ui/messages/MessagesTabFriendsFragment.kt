/*
 * Builds the Friends page of the messages screen, which lists received donations and pending
 * friend requests in one RecyclerView. The shop and friends services push results into two
 * callbacks that convert them into rows and store them in shopResult and friendsResult. Each store
 * re-runs updateRows, which merges both results into a single list, or into a spinner or error
 * state, and hands it to FriendsMessagesAdapter. The adapter binds each row and sends accept,
 * decline, retry and profile clicks back to the fragment's service calls. The subscriptions and
 * the optional header listener live only between onViewCreated and onDestroyView.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Either
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SectionHeaderRow
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.WidthAdjustingMultilineButton
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.appendText
import java.lang.ref.WeakReference
import java.util.Locale

class MessagesTabFriendsFragment : ViewPagerPageFragment() {
    /**
     * Null when the fragment is not hosted inside a MessagesFragment, and in that case no header
     * listener is attached.
     */
    private val messagesFragment: MessagesFragment?
        get() = parentFragment as? MessagesFragment

    /**
     * Kept so that onDestroyView can detach the exact listener instance from the parent's header.
     */
    private var headerLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * Left holds the donation rows, newest first; Right holds the load error. Null means no shop
     * result has arrived yet, so updateRows keeps showing the spinner.
     */
    private var shopResult: Either<List<Row>, NormalizedError>? = null
        set(value) {
            field = value
            updateRows()
        }

    /**
     * Left holds the friend-request rows, newest first; Right holds the error. Null until the
     * first result arrives.
     */
    private var friendsResult: Either<List<Row>, NormalizedError>? = null
        set(value) {
            field = value
            updateRows()
        }

    /**
     * Every assignment toggles between the list and the progress bar and pushes the value to the
     * adapter. Because it calls requireView, it may only be set while the view exists, which the
     * subscription window guarantees for the callbacks.
     */
    private var rows: List<Row>? = null
        set(value) {
            field = value
            if (value == null) {
                requireView().findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }

            (requireView().findViewById<RecyclerView>(R.id.messagesList)?.adapter as? FriendsMessagesAdapter)?.update(value)
        }

    /**
     * Turns each received donation into a row and sorts the rows by descending timestamp. A null
     * ShopData, or one without shop items, resets shopResult to null and brings back the spinner.
     */
    private val onShopChange: (ShopData?) -> Unit = { shopData ->
        shopResult = shopData?.shopItems?.let { shopItems ->
            when (shopItems) {
                is Either.Left -> Either.Left(
                    shopItems.value.donationsReceived.map { ReceivedDonationRow(it) }.sortedByDescending { it.timestamp }
                )
                is Either.Right -> Either.Right(shopItems.value)
            }
        }
    }

    /**
     * Keeps only received invites whose relationship is Acquaintance; invites with any other
     * status are dropped by mapNotNull.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { result ->
        friendsResult = result?.let { friends ->
            when (friends) {
                is Either.Left -> Either.Left(
                    friends.value.receivedInvites.mapNotNull { invite ->
                        (invite.relationship as? IdRelationshipStatus.Acquaintance)?.let {
                            FriendRequestRow(invite, it)
                        }
                    }.sortedByDescending { it.timestamp }
                )
                is Either.Right -> Either.Right(friends.value)
            }
        }
    }

    /**
     * Binds rows from the inherited data list, which includes divider rows. Positions and corner
     * decisions are therefore measured against the list with dividers in it.
     */
    class FriendsMessagesAdapter(fragment: MessagesTabFriendsFragment, rows: List<Row>) :
        FragmentRowAdapter<MessagesTabFriendsFragment>(fragment, rows) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val containerView = holder.containerView
            when (item) {
                is FriendRequestRow -> {
                    // The first row gets no extra top padding and the last row gets no extra
                    // bottom padding. In a four-row list, position 0 has a top value of 0 and
                    // position 3 has a bottom value of 0.
                    val padding = if (data.shouldAddTopMargin(position)) containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val bottomPadding = if (data.shouldAddBottomMargin(position)) containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0

                    containerView.findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        padding,
                        bottomPadding
                    )
                    containerView.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    // Falls back to the tag when there is no display name, and greys the text to
                    // mark it as a fallback.
                    containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(containerView.context, if (item.name == null) R.color.gray40 else R.color.black))
                    containerView.findViewById<TextView>(R.id.friendRequestLabel).setTextKey("account_messages_friend_request")
                    containerView.findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(item.timestamp)

                    // Recycled holders can arrive with disabled buttons from an earlier click, so
                    // every bind re-enables them.
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Friend Request", "click", "Accept")
                        fragment.confirmInvite(item)
                    }

                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Friend Request", "click", "Decline")
                        fragment.declineInvite(item)
                    }

                    // The container is re-enabled here because donation rows disable it and
                    // holders are shared between the two row types.
                    containerView.findViewById<ConstraintLayout>(R.id.messageContainer).isEnabled = true
                    containerView.findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener {
                        fragment.getMainActivity()?.push(
                            PublicProfileFragment.BackStackEntry(
                                null,
                                item.account,
                                item.name,
                                item.image,
                                item.relationship,
                                item.friend.blockIncomingFriendRequests,
                                null
                            )
                        )
                    }
                }
                is ReceivedDonationRow -> {
                    val padding = if (data.shouldAddTopMargin(position)) containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val bottomPadding = if (data.shouldAddBottomMargin(position)) containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0

                    containerView.findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        padding,
                        bottomPadding
                    )
                    containerView.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(containerView.context, if (item.name == null) R.color.gray40 else R.color.black))
                    containerView.findViewById<TextView>(R.id.friendRequestLabel).setDonatedText(item.shopItem)
                    containerView.findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(item.timestamp)

                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                        // Donation actions disable both buttons, so accept and decline cannot both
                        // be sent for one item.
                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = false
                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation", "click", "Accept")
                        fragment.confirmDonation(item)
                    }

                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = false
                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = false

                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation", "click", "Decline")
                        // Declining goes through a confirmation dialog. Only the confirm listener
                        // calls declineDonation, and cancelling re-enables both buttons.
                        fragment.getMainActivity()?.apply {
                            ConfirmDialogFragment.Builder("account_received_donation_confirm_decline_heading", "account_received_donation_confirm_decline_btn_confirm", "account_received_donation_confirm_decline_btn_cancel")
                                .textKey("account_received_donation_confirm_decline_description")
                                .build()
                                .apply {
                                    setOnConfirmListener {
                                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation - Confirm Decline", "click", "Confirm")
                                        fragment.declineDonation(item)
                                    }
                                    onCancelListener = {
                                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation - Confirm Decline", "click", "Cancel")

                                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true
                                    }
                                }
                                .also { showPopupDialog(it) }
                        }
                    }

                    // Donation rows do not open a profile. Clearing the listener removes any
                    // profile click left on a recycled holder by a friend-request row.
                    containerView.findViewById<ConstraintLayout>(R.id.messageContainer).isEnabled = false
                    containerView.findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener(null)
                }
                is ErrorRow -> {
                    containerView.findViewById<LinearLayout>(R.id.errorContainer).apply {
                        // The error layout is reused here with no top margin. requestLayout is
                        // needed for the changed margin to take effect.
                        marginLayoutParams?.topMargin = 0
                        requestLayout()
                    }

                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Messages - Friends", "click", "Retry")
                        // Retry requests both sources again, and fresh results come back through
                        // the subscribed callbacks.
                        fragment.loadContent()
                    }
                }
                is MessageRow -> {
                    // Message rows such as the empty-state notice always show their image.
                    containerView.findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only in mobile landscape does the list sit under the parent's header, so its top padding
        // has to follow the header height.
        if (resources.isMobileLandscape) {
            val verticalPadding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            // Keep the list's top padding in step with the parent's header height
            val listener = View.OnLayoutChangeListener { header, _, _, _, _, _, _, _, _ ->
                requireView().findViewById<RecyclerView>(R.id.messagesList)?.apply {
                    // For example, a 120 px header with 16 px vertical padding gives 136 px. The
                    // padding is only written when it changes, so header layouts with no real
                    // change do not start a new layout pass.
                    val newPadding = header.height + verticalPadding
                    if (newPadding != originalPaddingTop) {
                        // The change is posted so it does not run inside the header's own layout
                        // pass. The layout manager state is saved before the padding change and
                        // restored after it, which keeps the scroll position.
                        post {
                            val state = layoutManager?.onSaveInstanceState()
                            originalPaddingTop = newPadding
                            layoutManager?.onRestoreInstanceState(state)
                        }
                    }
                }
            }
            headerLayoutListener = listener
            messagesFragment?.header?.addOnLayoutChangeListener(listener)
        }

        // Re-assigning the current value runs the setter again, syncing list and spinner
        // visibility for a newly created view. The adapter is not attached yet at this point, so
        // no update is sent.
        rows = rows

        requireView().findViewById<RecyclerView>(R.id.messagesList).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManagerWrapper(this@MessagesTabFriendsFragment.context)
            // Starts from the stored rows if they exist, or from an empty list while loading.
            adapter = FriendsMessagesAdapter(this@MessagesTabFriendsFragment, rows ?: listOf())
        }

        // The callbacks are subscribed before loadContent runs, so the results that call triggers
        // are delivered to this fragment.
        SupercellId.sharedServices.shop.onNextUi(onShopChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)

        loadContent()
    }

    override fun onDestroyView() {
        // Unsubscribing here ends the window in which callbacks can set rows. After this point
        // requireView would throw.
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        headerLayoutListener?.let { messagesFragment?.header?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Messages - Friends")
    }

    /**
     * Requests fresh shop items and friends. The results reach the fragment only through
     * onShopChange and onFriendsChange.
     */
    private fun loadContent() {
        SupercellId.sharedServices.shop.getShopItems()
        SupercellId.sharedServices.friends.getFriends()
    }

    private fun updateRows() {
        val friendsResult = this.friendsResult
        val shopResult = this.shopResult

        // The spinner stays until both sources have reported. A friends error takes precedence
        // over a shop error, and either error replaces the whole list with one error row.
        rows = if (friendsResult == null || shopResult == null) {
            null
        } else if (friendsResult is Either.Right) {
            listOf(ErrorRow(friendsResult.value))
        } else if (shopResult is Either.Right) {
            listOf(ErrorRow(shopResult.value))
        } else {
            // A section header is added only when there is at least one donation; otherwise the
            // section contributes nothing.
            val donations = shopResult.left?.let { donations ->
                if (donations.isNotEmpty()) {
                    listOf(SectionHeaderRow("account_messages_donations_header")).plus(donations)
                } else {
                    emptyList()
                }
            }.orEmpty()

            val invites = friendsResult.left?.let { friends ->
                if (friends.isNotEmpty()) {
                    listOf(SectionHeaderRow("account_messages_friend_requests_header")).plus(friends)
                } else {
                    emptyList()
                }
            }.orEmpty()

            // Donations come before friend requests. For example, two donations and no invites
            // give header, donation, donation, which becomes header, donation, divider, donation.
            // If both sections are empty, a single no-new-messages row is shown instead.
            donations.plus(invites).let { rows ->
                if (rows.isEmpty()) {
                    listOf(MessageRow("account_messages_no_new_messages"))
                } else {
                    rows.addDividers()
                }
            }
        }
    }

    /**
     * Only failures are handled here, by showing the error popup through the main activity if it
     * is still reachable.
     */
    private fun confirmInvite(row: FriendRequestRow) {
        SupercellId.sharedServices.friends
            .acceptRequest(row.account)
            .failUiWith(this) { self, error -> self.getMainActivity()?.showErrorMessagePopup(error) }
    }

    private fun declineInvite(row: FriendRequestRow) {
        SupercellId.sharedServices.friends
            .rejectRequest(row.account)
            .failUiWith(this) { self, error -> self.getMainActivity()?.showErrorMessagePopup(error) }
    }

    /**
     * Sends the accept for the donated shop item; failures are shown in the same popup as for
     * invites.
     */
    private fun confirmDonation(row: ReceivedDonationRow) {
        SupercellId.sharedServices.shop
            .acceptDonation(row.shopItem)
            .failUiWith(this) { self, error -> self.getMainActivity()?.showErrorMessagePopup(error) }
    }

    /**
     * Reached only from the confirm action of the decline dialog.
     */
    private fun declineDonation(row: ReceivedDonationRow) {
        SupercellId.sharedServices.shop
            .rejectDonation(row.shopItem)
            .failUiWith(this) { self, error -> self.getMainActivity()?.showErrorMessagePopup(error) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_messages_friends_page, container, false)
}

/**
 * One shared instance, so every divider in every list is the same object.
 */
private val divider = DividerRow()

/**
 * Sets the text at once without an icon, then loads the pass image asynchronously and sets the
 * text again with the icon. It requires shopItem.applications to be non-empty, because first()
 * throws on an empty list.
 */
internal fun TextView.setDonatedText(shopItem: IdShopItem) {
    setDonatedText(shopItem, null)

    // The weak reference lets a recycled or destroyed TextView be released before the image load
    // finishes. If that happens, the result is discarded.
    val textViewReference = WeakReference(this)
    SupercellId.sharedServices.localAssets.getDrawable("pass_${shopItem.applications.first()}.png") { drawable, _ ->
        textViewReference.get()?.let { view ->
            val passDrawable = (drawable as? BitmapDrawable)?.let {
                // The bitmap is wrapped in a new drawable built from this view's resources, so the
                // drawable does not share the loader's instance.
                BitmapDrawable(view.context?.resources, it.bitmap)
            }

            // Without a context the size falls back to 0, which gives the icon empty bounds.
            val size = view.context?.resources?.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size)
                    ?: 0

            passDrawable?.bounds = Rect(0, 0, size, size)

            view.setDonatedText(shopItem, passDrawable)
        }
    }
}

/**
 * The text key is built from the first application and the item type, lowercased with the English
 * locale so it does not depend on the device locale. For example, application abc with type value
 * Item gives account_messages_donation_abc_item.
 */
private fun TextView.setDonatedText(shopItem: IdShopItem, passIcon: BitmapDrawable?) =
        setTextKey("account_messages_donation_" + shopItem.applications.first() + '_' + shopItem.type.value.toLowerCase(Locale.ENGLISH)) { view, value ->
            value.replaceExpressions { text, builder ->
                builder.append(SpannableStringBuilder().also {
                    // The icon sits in an image span on a single space and is followed by a
                    // non-breaking space, so it stays on the same line as the name.
                    if (passIcon != null) {
                        it.appendText(" ", CenteredImageSpan(passIcon), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append("\u00A0")
                    }
                }.appendText(text.uppercase(SupercellId.sharedServices.configuration.locale).replace(" ", "\u00A0"),
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.text_gold)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
            }
        }

/**
 * A divider goes between two neighbouring rows only when they have exactly the same class. A
 * header followed by a donation gets none, while two donations do; the first row never gets one.
 */
fun List<Row>.addDividers() = flatMapIndexed { idx, row ->
    if (idx > 0 && this[idx - 1].javaClass == row.javaClass) {
        listOf(divider, row)
    } else {
        listOf(row)
    }
}

/**
 * The first row gets no top margin. An empty list has no row at index 0, so this check is never
 * used for it.
 */
fun List<Row>.shouldAddTopMargin(index: Int) = index != 0

/**
 * Only the last row, at index size - 1, gets no bottom margin.
 */
fun List<Row>.shouldAddBottomMargin(index: Int) = index != size - 1
