/*
 * Shows the messages of one chat feed in a list, refreshes them by polling and sends what the user
 * types into that feed. onViewCreated reads the feed id from the back stack entry, sets up the
 * list, adapter and send button, then calls loadContent. Each fetched result goes through
 * onMessagesChange into messagesResult, whose setter calls updateRows, whose rows setter toggles
 * the list and progress bar and hands the rows to ChatMessagesAdapter. loadContent schedules its
 * own next call through pollingPromise, which is cancelled when the view is destroyed or a retry
 * restarts loading.
 */
package com.sellerex.id.ui.ingamechat

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdChatMessages
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Either
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.dp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.mapLeft
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.thenUi
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.ProgressBar
import com.sellerex.id.view.WidthAdjustingMultilineButton

import kotlinx.coroutines.Deferred

import kotlin.math.roundToInt

class ChatFragment : BaseFragment() {
    companion object {
        private val PANEL_LEFT_MARGIN_MIN get() = 40.dp
        private val BODY_WIDTH_MIN get() = 320.dp
        /**
         * Places the panel so the body is the larger of BODY_WIDTH_MIN plus the right inset and
         * 55.6% of the root width, with the rest as left margin; a margin under the left inset
         * plus PANEL_LEFT_MARGIN_MIN becomes 0. At density 1: width 1000 gives max(320, 556) =
         * 556, margin 444; width 350 gives max(320, 194.6) = 320, margin 30, below 40, so 0.
         */
        fun panelLeftMargin(rootWidth: Int, leftInset: Int, rightInset: Int) = (rootWidth - (BODY_WIDTH_MIN + rightInset).coerceAtLeast(
            rootWidth * 0.556f
        ).roundToInt()).let { if (it >= leftInset + PANEL_LEFT_MARGIN_MIN.roundToInt()) it else 0 }
    }

    override val toolbar: View
        get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)
    private var currentRecyclerView: RecyclerView? = null
    override val recyclerView: RecyclerView?
        get() = currentRecyclerView
    /**
     * The pending delayed reload; each loadContent call replaces it, so only the latest one can be
     * cancelled.
     */
    private var pollingPromise: Deferred<Unit>? = null
    private var messagesResult: Either<List<Row>, NormalizedError>? = null
        set(value) {
            // Each assignment rebuilds rows, so a new result reaches the screen through
            // updateRows.
            field = value
            updateRows()
        }
    private var rows: List<Row>? = null
        set(newValue) {
            field = newValue
            // Null rows mean loading: the list is hidden and the progress bar shown; any list,
            // even an error row, shows the list instead.
            if(newValue == null) {
                requireView().findViewById<RecyclerView?>(R.id.messagesList)?.visibility = View.INVISIBLE
                requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView?>(R.id.messagesList)?.visibility = View.VISIBLE
                requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
            (requireView().findViewById<RecyclerView?>(R.id.messagesList)?.adapter as? ChatMessagesAdapter)?.update(newValue)
        }

    /**
     * Set in onViewCreated before loadContent runs; calling loadContent before that throws because
     * the property is uninitialised.
     */
    private lateinit var feedId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the keyboard and resizes the window so the input field and newest messages stay
        // above it.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_chat_messages_chat_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an entry there is no feed id, so the flow is dismissed and no list, adapter or
        // polling is set up.
        val entry = backStackEntry() as BackStackEntry?
        if (entry == null) {
            SupercellId.dismiss()
            return
        }

        feedId = entry.feedId

        requireView().findViewById<RecyclerView>(R.id.messagesList).setHasFixedSize(true)
        // Set LayoutManager
        requireView().findViewById<RecyclerView>(R.id.messagesList).layoutManager =
            LinearLayoutManagerWrapper(context).apply {
                // Fills the list from the bottom so the last rows, drawn closest to the input,
                // stay in view.
                stackFromEnd = true
            }

        // Set Adapter
        var isBottom = true
        // isBottom is shared by this observer and the scroll listener below; it starts true so the
        // first load scrolls to the newest row.
        val adapter = ChatMessagesAdapter(this, emptyList()).apply {
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (isBottom) {
                        // Jumps to the last row only when the user was already at the bottom, so
                        // reading older messages is not interrupted by new ones.
                        requireView().findViewById<RecyclerView>(R.id.messagesList).smoothScrollToPosition(this@apply.itemCount - 1)
                    }
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.messagesList).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.messagesList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Refreshed only when the scroll state changes; canScrollVertically(1) being false
                // means nothing lies further down.
                isBottom = !recyclerView.canScrollVertically(1)
            }
        })

        // Send the typed message and clear the input field
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.sendMessageButton).setOnClickListener {
            val messageText = requireView().findViewById<EditText>(R.id.editMessageView).text.toString().trim()

            // Trimmed text that is empty, such as only spaces, sends nothing and leaves the field
            // as it is.
            if(messageText.isNotEmpty()) {

                SupercellId.sharedServices.socialApi.sendChatMessage (
                    messageText,
                    feedId
                )
                // The field is cleared right after the send call; the sent message appears only
                // when a later poll returns it.
                requireView().findViewById<EditText>(R.id.editMessageView).text.clear()
            }
        }

        loadContent()
    }

    override fun onStart() {
        super.onStart()
        SupercellId.sharedServices.analytics.trackView("Messages - Friends")
    }

    override fun onDestroyView() {
        // Stops the pending reload so polling does not continue after the view is gone.
        pollingPromise?.cancel()
        super.onDestroyView()
    }

    fun loadContent() {
        SupercellId.sharedServices.socialApi.getChatMessages (
            feedId
        ).thenUi {
            // The view check drops results that arrive after the view was destroyed, since the
            // setters call requireView.
            if (view != null) onMessagesChange(Either.Left(it))
        }

        // The next poll is scheduled at once, not after this fetch finishes, so each call keeps
        // the polling chain going.
        pollingPromise = ofDelay(500).thenUi {
            loadContent()
        }
    }

    /**
     * Pairs each message with the member whose senderId matches; messages with no matching member
     * are dropped, so 3 messages with one unknown sender give 2 rows. A null input sets
     * messagesResult to null, which shows the loading state.
     */
    private val onMessagesChange:(Either<IdChatMessages, NormalizedError>?) -> Unit = {
        messagesResult = it?.mapLeft {  messages ->
            messages.messages
                .map {  message ->
                    messages.members.firstOrNull{ member ->
                        member.senderId == message.senderId
                    }?.let { senderMember ->
                        ChatMessageRow(message, senderMember)
                    }
                }
                .mapNotNull { row ->
                    row
                }
        }
    }

    /**
     * An error becomes one ErrorRow, an empty message list one "no new messages" MessageRow, and
     * any other list goes through addDividers; a null result leaves rows null.
     */
    private fun updateRows() {
        rows = messagesResult?.let { result ->
            if (result is Either.Right) {
                listOf(ErrorRow(result.value))
            } else {
                (result.left?.ifEmpty { null } ?: emptyList()).let {
                    if (it.isEmpty()) listOf(MessageRow("account_messages_no_new_messages")) else addDividers(it)
                }
            }
        }
    }

    /**
     * Carries the feed id through the back stack; the parcel holds only that string, written and
     * read in the same order.
     */
    data class BackStackEntry(val feedId: String) : BackStack.Entry(), KParcelable {

        /**
         * The !! makes restoring from a parcel with a null string throw.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!)

        override val bodyFragmentClass: Class<out BaseFragment> = ChatFragment::class.java
        override val slideOnEnter = true

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int) = 0

        /**
         * The head has no width but is 68dp tall below the top inset.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int) = topInset + 68.dp.roundToInt()

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = false

        /**
         * Mobile landscape uses the close-style navigation; other layouts use the light one.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (mainActivity.resources.isMobileLandscape()) LandscapeCloseNavigationFragment::class.java else LightNavigationFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = NoneHeadFragment::class.java

        /**
         * When the usable height is at least 460dp the panel starts 30% down the root; at density
         * 2 a 2000px root with 100px insets has 1800 ≥ 920, giving 600.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int) =
            if ((rootHeight - topInset - bottomInset) >= 460.dp.roundToInt()) (rootHeight * 0.3f).roundToInt() else 0

        /**
         * Reuses the invite-to-play screen's margin rule instead of this fragment's companion
         * function.
         */
        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int) =
            IngameInviteToPlayFragment.BackStackEntry.panelLeftMargin(rootWidth, leftInset, rightInset)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(feedId)
        }

        companion object {
            /**
             * Exposes CREATOR as a static field, which Android's Parcelable lookup requires.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

    class ChatMessagesAdapter(fragment: ChatFragment, rows: List<Row>) : FragmentRowAdapter<ChatFragment>(fragment, rows) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val containerView = holder.containerView

            if (item is ChatMessageRow) {
                // Margins and corner rounding depend on the row's place in data, so rows in a
                // group are drawn as one rounded card.
                val topMargin = if (data.shouldAddTopMargin(position)) {
                    containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                } else {
                    0
                }
                val bottomMargin = if (data.shouldAddBottomMargin(position)) {
                    containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                } else {
                    0
                }
                containerView.findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                    data.roundTopCorners(position),
                    data.roundBottomCorners(position),
                    topMargin,
                    bottomMargin
                )
                containerView.findViewById<ShapeableImageView>(R.id.senderImageView).setProfileImage(
                    when {
                        // A random image based on the sender's name is used only when both the
                        // avatar and the image URL are null or empty.
                        item.avatarImage.isNullOrEmpty() -> when {
                            item.imageURL.isNullOrEmpty() -> ProfileImage.createRandom(item.chatSender.name)
                            else -> ProfileImage.create(item.avatarImage, item.imageURL)
                        }
                        else -> ProfileImage.create(item.avatarImage, item.imageURL)
                    }
                )

                containerView.findViewById<TextView>(R.id.senderNameLabel).apply {
                    text = item.sender
                }

                containerView.findViewById<TextView>(R.id.messageLabel).apply {
                    text = item.message
                }
            } else if (item is ErrorRow) {
                containerView.findViewById<LinearLayout>(R.id.errorContainer).apply {
                    // The error block's top margin is zeroed before relayout so it sits at the top
                    // of the list.
                    getMarginLayoutParams()?.let {
                        it.topMargin = 0
                    }
                    requestLayout()
                }
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent("Chat - Messages", "click", "Retry")
                    // Cancels the pending poll before reloading so the retry does not start a
                    // second polling chain.
                    fragment.pollingPromise?.cancel()
                    fragment.loadContent()
                }
            }
        }
    }
}
