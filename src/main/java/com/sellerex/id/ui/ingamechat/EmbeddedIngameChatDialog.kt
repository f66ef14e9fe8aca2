/*
 * Shows the chat feed named by feedId in a titleless dialog window placed at the screen rectangle
 * x, y, w, h, and keeps it current by polling. A fetch result goes to onMessagesChange, which sets
 * messagesResult. Its setter runs updateRows, and the rows setter swaps the progress bar for the
 * list and passes the rows to ChatMessagesAdapter. The adapter diffs old against new rows and
 * applies a diff only if it was computed from its current data. onCreate builds the localized
 * views and calls loadContent, which reschedules itself; dismiss and the retry button cancel the
 * pending pollingPromise.
 */
package com.sellerex.id.ui.ingamechat

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdChatMessages
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.failUi
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.setupBackgroundInnerShadow
import com.sellerex.id.util.successUi
import com.sellerex.id.util.task
import com.sellerex.id.util.thenUi
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_chat_messages_chat_page.*
import kotlinx.coroutines.Deferred

/**
 * A single DividerRow instance shared by every divider position in every list.
 */
private val divider = DividerRow()

// Puts a divider between two neighbouring rows of the same class.
internal fun addDividers(messages: List<Row>): List<Row> {
    val rows: MutableList<Row> = ArrayList()
    messages.forEachIndexed { index, row ->
        if (index > 0 && messages[index - 1].javaClass == row.javaClass) {
            rows.add(divider)
        }
        rows.add(row)
    }
    return rows
}

internal fun List<Row>.shouldAddBottomMargin(position: Int): Boolean {
    // Only the last position is excluded; on an empty list size - 1 is -1, so every position gets
    // true.
    return position != this.size - 1
}

internal fun List<Row>.shouldAddTopMargin(position: Int): Boolean {
    return position != 0
}

class EmbeddedIngameChatDialog(activity: Activity, private val feedId: String, private val x: Int, private val y: Int, private val w: Int, private val h: Int): BaseDialog(activity, android.R.style.Theme_Panel) {
    /**
     * Held weakly so the dialog does not keep the activity alive; if it has already been
     * collected, onCreate builds no views.
     */
    private val weakActivity = WeakReference(activity)
    /**
     * A message whose senderId matches no member is dropped rather than shown without a sender.
     * Null resets the state so the progress bar shows again.
     */
    private val onMessagesChange: (Either<IdChatMessages, NormalizedError>?) -> Unit = {
        messagesResult = when (it) {
            null -> null
            is Either.Left -> Either.Left(it.value.messages.mapNotNull { message ->
                it.value.members.find { member -> member.senderId == message.senderId }?.let { member ->
                    EmbeddedChatMessageRow(message, member)
                }
            })
            is Either.Right -> Either.Right(it.value)
        }
    }

    /**
     * Every assignment, including the same value or null, rebuilds the rows.
     */
    private var messagesResult = null as Either<List<Row>, NormalizedError>?
        set(value) {
            field = value
            updateRows()
        }

    /**
     * Only the most recent delay is kept, because each loadContent call overwrites it; cancelling
     * this stops the next scheduled reload.
     */
    private var pollingPromise: Deferred<Unit>? = null

    private var rows: List<Row>? = null
        set(value) {
            field = value
            // The views are null-safe because the rows can change before setContentView or after
            // the views are gone; invisible rather than gone keeps the list's layout space.
            if (value == null) {
                messagesList?.isInvisible = true
                progressBar?.isVisible = true
            } else {
                messagesList?.isVisible = true
                progressBar?.isInvisible = true
            }
            (messagesList?.adapter as? ChatMessagesAdapter)?.update(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = weakActivity.get()  // check it here, so Kotlin can use smart cast.
        if (activity != null) {

            // Window features must be requested before setContentView adds content, so this comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            window?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                setGravity(Gravity.TOP or Gravity.LEFT)
            }

            val locale = SupercellId.sharedServices.configuration.locale
            val config = Configuration(activity.resources.configuration)

            // From API 17 the locale goes into a configuration context. Older versions wrap the
            // activity in SupercellIdTheme and update that wrapper's resources in place.
            val contextThemeWrapper = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                    config.setLocale(locale)
                    activity.createConfigurationContext(config)
                }
                else -> {
                    config.locale = locale

                    ContextThemeWrapper(activity, R.style.SupercellIdTheme).apply {
                        resources.updateConfiguration(config, activity.resources.displayMetrics)
                    }
                }
            }

            // set the content view, through ViewPump as in the SDK's window, so the layout's text and hint keys apply. Outside
            // an activity ViewPump leaves custom views (the send button) to the platform, so this factory makes them in its reach.
            val inflater = LayoutInflater.from(ViewPumpContextWrapper.wrap(contextThemeWrapper)).apply {
                // A name with a dot is a fully qualified custom view class, which createView
                // builds with no prefix. Returning null sends plain platform widget names back to
                // the default inflation path.
                factory = LayoutInflater.Factory { name, _, attrs -> if ('.' in name) createView(name, null, attrs) else null }
            }
            val contentView = inflater.inflate(R.layout.fragment_chat_messages_chat_page, null, false)
            ViewCompat.setLayoutDirection(contentView, if (SupercellId.sharedServices.configuration.isRTL) ViewCompat.LAYOUT_DIRECTION_RTL else ViewCompat.LAYOUT_DIRECTION_LTR)

            setContentView(contentView)

            with(editMessageView.parent as? View) {
                this?.setupBackgroundInnerShadow(
                    0f,
                    1f, 1f,
                    0.1f, 8f)
            }

            // Set after setContentView so the size and position from the constructor override what
            // the layout and the dialog theme applied. With TOP|LEFT gravity, x and y are offsets
            // from the top-left corner.
            window?.attributes = window?.attributes?.also {
                it.gravity = Gravity.TOP or Gravity.LEFT
                it.x = x
                it.y = y
                it.width = w
                it.height = h
            }

            // Starts true so the first loaded batch scrolls to the newest message. Only the scroll
            // listener below updates it.
            var isAtBottom = true
            messagesList.setHasFixedSize(true)
            messagesList.layoutManager = LinearLayoutManagerWrapper(contextThemeWrapper).apply {
                stackFromEnd = true
            }
            messagesList.adapter = ChatMessagesAdapter(this, listOf()).also { adapter ->
                adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(
                        positionStart: Int,
                        itemCount: Int
                    ) {
                        if (isAtBottom) {
                            // Jumps to the newest row only if the user was already at the bottom,
                            // so reading older messages is not interrupted by polled inserts.
                            messagesList.smoothScrollToPosition(adapter.itemCount - 1)
                        }
                    }
                })
            }
            messagesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // canScrollVertically(1) is false when the list can't move further down, which
                    // means it is at the bottom.
                    isAtBottom = !recyclerView.canScrollVertically(1)
                }
            })

            sendMessageButton.setOnClickListener {
                val message = editMessageView.text.toString().trim()
                // Blank or whitespace-only input is ignored. The field clears without waiting for
                // the send result, and nothing is added locally, so the message appears only when
                // a later poll returns it.
                if (message.isNotEmpty()) {
                    SupercellId.sharedServices.socialApi.sendChatMessage(message, feedId)
                    editMessageView.text.clear()
                }
            }

            loadContent()
        }
    }

    // Shown as a non-modal overlay, so touches outside the dialog reach the activity
    override fun show() {
        Log.d("SCID", "EmbeddedIngameChatDialog.show()")

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            // The window stays unfocusable while super.show attaches it, then becomes focusable
            // afterwards so the message field can take input.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        }

        super.show()

        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun dismiss() {
        // Stops the polling chain; a fetch already in flight is not cancelled here.
        pollingPromise?.cancel()

        super.dismiss()
    }

    fun loadContent() {
        SupercellId.sharedServices.socialApi
                .getChatMessages(feedId)
                .successUi {
                    onMessagesChange(Either.Left(it))
                }
                .failUi {
                    onMessagesChange(Either.Right(NormalizedError.from(it)))
                }

        // The next reload is scheduled as soon as this fetch starts, not after it completes, so
        // fetches run on a fixed rhythm.
        this.pollingPromise = ofDelay(500)
            .thenUi {
                loadContent()
            }
    }

    private fun updateRows() {
        this.rows = messagesResult?.let { result ->
            when (result) {
                is Either.Right -> listOf(ErrorRow(result.value))
                else -> (result.left ?: listOf()).run {
                    // A null left side counts as empty, and an empty feed shows a single
                    // MessageRow with this text key instead of a blank list.
                    if (this.isEmpty()) listOf(MessageRow("account_messages_no_new_messages")) else addDividers(this)
                }
            }
        }
    }

    class ChatMessagesAdapter(private val dialog: EmbeddedIngameChatDialog, rows: List<Row>): RowAdapter(rows) {
        /**
         * Diff results go to updateData, and failures are only logged; the rows on screen stay as
         * they were.
         */
        private val rowsUpdater = SwitchMapper<RowDiffUtilResult>(this::updateData, { Log.e("SCID", "Updating embedded chat view failed", it) })

        private fun updateData(it: RowDiffUtilResult) {
            // Ensure we don't override a more recent data set.
            if (data == it.oldRows) {
                // A null rows value leaves the adapter empty; the rows setter is what shows the
                // progress bar for null.
                data = it.newRows ?: listOf()
                it.result.dispatchUpdatesTo(this)
            }
        }

        fun update(newRows: List<Row>?) {
            val oldRows = data
            // The old rows are captured before the task runs, which is the snapshot that
            // updateData checks against.
            rowsUpdater.next(task {
                val result = DiffUtil.calculateDiff(
                    RowDiffUtilCallback.create(
                        oldRows,
                        newRows
                    )
                )
                RowDiffUtilResult(oldRows, newRows, result)
            })
        }

        override fun onBindViewHolder(holder: RowViewHolder, position: Int, item: Row) {
            val view = holder.containerView
            // Only chat rows and error rows are bound here; dividers and message rows get nothing
            // beyond their inflated layout.
            when (item) {
                is EmbeddedChatMessageRow -> {
                    // The outer edges get margins and inner edges don't. With three rows, position
                    // 0 has only a bottom margin, position 1 has both, and position 2 has only a
                    // top margin.
                    view.findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                        roundTopCorners(data, position),
                        roundBottomCorners(data, position),
                        if (data.shouldAddTopMargin(position)) view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0,
                        if (data.shouldAddBottomMargin(position)) view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0)

                    view.findViewById<ShapeableImageView>(R.id.senderImageView).setProfileImage(ProfileImage.create(item.avatarImage, item.imageURL))
                    view.findViewById<TextView>(R.id.senderNameLabel).text = item.sender
                    view.findViewById<TextView>(R.id.messageLabel).text = item.message
                }
                is ErrorRow -> {
                    // set margins for error
                    with(view.findViewById<LinearLayout>(R.id.errorContainer)) {
                        (this.getMarginLayoutParams())?.topMargin = 0
                        // Changing the layout params alone does not relayout the view, so a layout
                        // pass is requested.
                        requestLayout()
                    }

                    view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Chat - Messages", "click", "Retry")
                        // Retry replaces the running polling chain with a new load and chain.
                        dialog.pollingPromise?.cancel()
                        dialog.loadContent()
                    }
                }
			}
        }
    }
}
