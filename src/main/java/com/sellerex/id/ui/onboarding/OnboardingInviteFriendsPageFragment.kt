/*
 * Shows an onboarding page where the user picks in-game friends with checkboxes and then confirms
 * or skips. getFriends fetches the friends and passes the result to responseHandler. On success,
 * updateFriends sorts the friends, interleaves dividers and hands the list to setRows, which
 * switches between the spinner and the list and pushes the rows into FriendsAdapter. The
 * selectedFriends set of app accounts is shared by the adapter's bindings, friendClicked,
 * selectAllClicked and updateSelectedFriendsUI, which keeps the counter and button labels in step
 * with it. The continue button sends accept or create requests for the selected friends, then
 * moves on. updateStickyHeader moves and reshapes the select-all header as the list scrolls.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setUrlAvatarImage
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.InsetUpdater
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.all
import com.sellerex.id.util.getDp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.updateBackgroundWithBorderAndShadow
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.setInsetUpdater
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlin.math.roundToInt

/**
 * Null when the view's parent is not a ConstraintLayout, in which case the landscape branch of
 * updateStickyHeader changes no margins.
 */
private val View.constraintLayoutParams: ConstraintLayout.LayoutParams?
    get() = layoutParams as? ConstraintLayout.LayoutParams

internal class OnboardingInviteFriendsPageFragment : OnboardingFlowPageFragment() {

    /**
     * One selectable friend; appAccount is the key used for row identity and in selectedFriends.
     */
    data class FriendRow(
        val appAccount: String,
        val username: String?,
        val realname: String?,
        val imageUrl: String?,
        val profile: IdPublicProfilePartial,
        val seen: Boolean = false
    ) : Row {
        /**
         * With a scid the profile name is used even if it is null; otherwise realname, then
         * username. Example: scid null, realname null, username "Ann" gives "Ann".
         */
        val name: String? = if (profile.account.scid != null) profile.name else realname ?: username
        val account = profile.account
        /**
         * Null whenever it would repeat the shown name, which hides the nickname line; it is also
         * null when name and username are both null.
         */
        val gameNickname = if (name == username) null else username
        /**
         * Computed on each access and null without a scid; it is the second fallback for the label
         * and for sorting.
         */
        val tag get() = profile.account.scid?.let { HashTagCodeGenerator.toCode(it) }

        /**
         * Rows match by appAccount alone, and contents compare only name and gameNickname, so
         * imageUrl, seen and other profile fields are not compared.
         */
        override fun isTheSame(other: Row) = other is FriendRow && other.appAccount == appAccount
        override fun areContentsTheSame(other: Row) = other is FriendRow && name == other.name && gameNickname == other.gameNickname
        override val layoutResId = R.layout.fragment_onboarding_friends_list_item_friend
    }

    /**
     * Binds FriendRow and ErrorRow items and reads the fragment's private selectedFriends directly
     * to show the checkbox state.
     */
    class FriendsAdapter(context: Context, fragment: OnboardingInviteFriendsPageFragment, data: List<Row>) :
        FragmentRowAdapter<OnboardingInviteFriendsPageFragment>(fragment, data) {

        internal val weakContext = WeakReference(context)
        /**
         * The loader lambda starts a load only while the weakly held context is still alive.
         */
        private val systemImageCache = VariantCache<BitmapDrawable> { key, callback ->
            weakContext.get()?.let { context ->
                FriendSystemImageLoader(this@FriendsAdapter)(key, callback)
            }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val view = holder.containerView

            when (item) {
                is FriendRow -> {
                    // The corner flags come from the row's position in data, so the corners are
                    // rounded according to where the row sits in the list.
                    updateBackgroundWithBorderAndShadow(view.findViewById<LinearLayout>(R.id.friend_container),
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        0
                    )
                    // Players with a scid show their profile image; the others use the image URL
                    // that came with the friend data.
                    if (item.profile.account.scid != null) {
                        view.findViewById<ShapeableImageView>(R.id.friend_image_view).setProfileImage(item.profile.image)
                    } else {
                        view.findViewById<ShapeableImageView>(R.id.friend_image_view).setUrlAvatarImage(item.imageUrl)
                    }
                    view.findViewById<TextView>(R.id.friend_name_label).apply {
                        // The label falls back from name to tag to the raw appAccount; the next
                        // line greys the text whenever name is null.
                        text = item.name ?: item.tag ?: item.appAccount
                    }
                    view.findViewById<TextView>(R.id.friend_name_label).setTextColor(ContextCompat.getColor(view.context, if (item.name == null) R.color.gray40 else R.color.black))

                    view.findViewById<Checkbox>(R.id.select_friend).apply {
                        // Taken from selectedFriends on every bind, so a recycled view never keeps
                        // the checkbox state of its previous row.
                        setChecked(fragment.selectedFriends.contains(item.appAccount), false, false)
                    }

                    // The checkbox is toggled first, so friendClicked receives the state after the
                    // click.
                    view.findViewById<LinearLayout>(R.id.friend_container).setOnClickListener {
                        view.findViewById<Checkbox>(R.id.select_friend).toggle()
                        fragment.friendClicked(item.appAccount, view.findViewById<Checkbox>(R.id.select_friend).isChecked)
                    }

                    // Reads selectedFriends again when called, so the checkbox follows changes
                    // made outside a click, such as select all.
                    holder.onUpdate = { _, _ ->
                        view.findViewById<Checkbox>(R.id.select_friend).apply {
                            setChecked(fragment.selectedFriends.contains(item.appAccount))
                        }
                    }

                    // Only the nickname label's visibility and text are changed in the no-nickname
                    // branch.
                    if (item.gameNickname == null) view.findViewById<TextView>(R.id.friend_playing_name_label).isVisible = false
                    else {
                        val weakHolder = WeakReference(holder)
                        // The icon key depends on the configured game, so all rows share one
                        // cached image.
                        systemImageCache.get("AppIcon_${SupercellId.sharedServices.configuration.game}.png") { image ->
                            // Only apply the icon if the holder is still bound to this view
                            if (weakHolder.get()?.containerView === view && item.gameNickname != null) {
                                view.findViewById<TextView>(R.id.friend_playing_name_label)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(image, null, null, null)
                            }
                        }
                        view.findViewById<TextView>(R.id.friend_playing_name_label).text = item.gameNickname
                        view.findViewById<TextView>(R.id.friend_playing_name_label).isVisible = true
                    }
                }
                is ErrorRow -> {
                    // showLoading clears the rows and shows the spinner before the friends are
                    // requested again.
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        with(fragment) {
                            showLoading()
                            getFriends()
                        }
                    }
                }
            }
        }
    }

    /**
     * Landscape-only state that carries over between calls of updateStickyHeader; true while the
     * header is fully rounded.
     */
    private var selectAllCollapsed = true
    /**
     * Null means loading, a single ErrorRow means the last fetch failed, and otherwise it holds
     * friend and divider rows.
     */
    private var rows: List<Row>? = null

    /**
     * Holds app accounts and is kept across refreshes; consumers intersect it with the current
     * rows, so entries for friends who are no longer listed are not counted or sent.
     */
    private val selectedFriends = mutableSetOf<String>()

    /**
     * Success maps each friend info to a FriendRow whose seen keeps its default of false; failure
     * logs the message and shows an error row.
     */
    private val responseHandler = SwitchMapper<List<IdIngameFriendInfo>>({ friends ->
        updateFriends(friends.map { FriendRow(it.appAccount, it.username, it.realname, it.imageUrl, it.profile) })
    }, { error ->
        Log.d(javaClass.name, "Error receiving friends " + error.message)
        showError(NormalizedError.from(error))
    })

    /**
     * A single divider instance is placed between every pair of adjacent friends.
     */
    private val divider = DividerRow(R.layout.fragment_onboarding_friends_list_item_divider)

    /**
     * The three lazy values read resources on first use, so they need the fragment to be attached
     * at that point.
     */
    private val isMobileLandscape by lazy {
        resources.isMobileLandscape
    }

    private val friendsHorizontalMargin by lazy {
        resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
    }

    private val friendsMaxWidth by lazy {
        resources.getDimensionPixelSize(R.dimen.onboarding_friends_max_width)
    }

    /**
     * Views are made invisible rather than gone, so they keep their layout size while the spinner
     * shows.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows

        if (rows == null) {
            requireView().findViewById<View>(R.id.sticky_header_container)?.isInvisible = true
            requireView().findViewById<RecyclerView>(R.id.friends_list)?.isInvisible = true
            requireView().findViewById<View>(R.id.progress_bar)?.isVisible = true
        } else {
            requireView().findViewById<View>(R.id.sticky_header_container)?.isVisible = true
            requireView().findViewById<RecyclerView>(R.id.friends_list)?.isVisible = true
            requireView().findViewById<View>(R.id.progress_bar)?.isInvisible = true
        }
        // Labels are refreshed before the adapter update so the counter matches the new rows; a
        // null list clears the adapter.
        updateSelectedFriendsUI()

        (requireView().findViewById<RecyclerView>(R.id.friends_list)?.adapter as? FriendsAdapter)?.update(rows ?: emptyList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_invite_friends_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.setOnClickListener {
            // Only friends in the current rows are sent, even if selectedFriends holds other
            // accounts.
            val selectedRows = rows
                ?.filterIsInstance<FriendRow>()
                ?.filter { selectedFriends.contains(it.appAccount) }
            // Null or empty selections take the Skip path, matching the label chosen in
            // updateSelectedFriendsUI.
            if (selectedRows.isNullOrEmpty())  {
                SupercellId.sharedServices.analytics.trackEvent(
                    "Onboarding Add Friends",
                    "click",
                    "Skip"
                )
            } else {
                SupercellId.sharedServices.analytics.trackEvent(
                    "Onboarding Add Friends",
                    "click",
                    "Confirm"
                )
                // Friends who already sent a request are accepted and all others get a new
                // request. Example: three selected, one with RequestReceived, gives one accept and
                // two create entries. An absent group is null and becomes an already completed
                // empty map.
                selectedRows
                    .groupBy {
                        when (it.profile.relationship) {
                            is IdRelationshipStatus.Acquaintance.RequestReceived -> { true }
                            else -> { false }
                        }
                    }.let { it[true] to it[false] }
                    .let { (acceptFriends, sendRequests) ->
                        // Each group maps to the app accounts that failed; on a request-wide
                        // failure every account of the group counts as failed, so all() still
                        // completes.
                        val acceptRequest = when {
                            acceptFriends != null ->
                                SupercellId.sharedServices.friends
                                    .acceptRequests(acceptFriends.map { it.account })
                                    .then(AcceptResponseFailures(acceptFriends))
                                    .mapFail(AcceptErrorFailures(acceptFriends))
                            else -> CompletableDeferred(emptyMap())
                        }
                        val sendRequest = when {
                            sendRequests != null ->
                                SupercellId.sharedServices.friends
                                    .createRequests(sendRequests.map { it.account })
                                    .then(CreateResponseFailures(sendRequests))
                                    .mapFail(CreateErrorFailures(sendRequests))
                            else -> CompletableDeferred(emptyMap())
                        }

                        // moveToNext runs right after without waiting for these requests. When
                        // they end, the friends are fetched again and the first failure is logged.
                        all(acceptRequest, sendRequest).successUiWith(this@OnboardingInviteFriendsPageFragment, InviteFailureLogger)
                    }
            }
            // Runs on both paths, Skip and Confirm.
            onboardingFlowFragment?.moveToNext()
        }

        // Repeats the visibility logic of setRows directly, because rows can already be set when
        // the view is recreated and the adapter does not exist yet.
        if (rows == null) {
            requireView().findViewById<View>(R.id.sticky_header_container).isInvisible = true
            requireView().findViewById<RecyclerView>(R.id.friends_list).isInvisible = true
            requireView().findViewById<View>(R.id.progress_bar).isVisible = true
        } else {
            requireView().findViewById<View>(R.id.sticky_header_container).isVisible = true
            requireView().findViewById<RecyclerView>(R.id.friends_list).isVisible = true
            requireView().findViewById<View>(R.id.progress_bar).isInvisible = true
        }
        with(requireView().findViewById<RecyclerView>(R.id.friends_list)) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@OnboardingInviteFriendsPageFragment.context)
            // The adapter starts with the rows already loaded, if any, so a recreated view shows
            // them before the new fetch returns.
            adapter = FriendsAdapter(view.context, this@OnboardingInviteFriendsPageFragment, rows ?: listOf())
        }
        // The header listeners are attached before fetching, so the first rows are laid out with
        // the header's padding in place.
        setupStickyHeader()
        getFriends()
        // Sets the counter and button labels for the current rows, or 0/0 while loading.
        updateSelectedFriendsUI()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button).setOnClickListener {
            selectAllClicked()
        }

        val weakFragment = WeakReference(this)
        // The title is set once the game name is available. The weak reference keeps this
        // callback from holding the fragment.
        SupercellId.sharedServices.configuration.gameLocalizedName(FriendsTitleUpdater(weakFragment))
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView(
            "Onboarding Add Friends"
        )
    }

    /**
     * Each view creation and each retry starts a new fetch; the friends are narrowed by
     * IngameFriendsSelector before they reach responseHandler.
     */
    private fun getFriends() {
        responseHandler.next(SupercellId.sharedServices.friends
            .getFriends()
            .thenAsync(IngameFriendsSelector))
    }

    /**
     * The listed accounts are recorded as seen in client state before the rows are built.
     */
    private fun updateFriends(friends: List<FriendRow>) {
        SupercellId.sharedServices.clientState.action(
            ClientStateStorage.Action.SawIngameFriends(
                friends.map { it.appAccount }
            )
        )

        // The second sort is stable, so unseen friends (false) come before seen ones, and each
        // group stays in collator order of name, tag or account.
        val collator = SupercellId.sharedServices.configuration.collator
        setRows(
            friends
                .sortedWith(compareBy(collator) { it.name ?: it.tag ?: it.appAccount })
                .sortedWith(Comparator { first, second -> compareValues(first.seen, second.seen) })
                .addDividers())
    }

    private fun showError(error: NormalizedError) {
        setRows(listOf(ErrorRow(error)))
    }

    private fun showLoading() {
        setRows(null)
    }

    /**
     * The analytics value is 1 for checking and 0 for unchecking; the checkbox itself was already
     * toggled by the adapter.
     */
    private fun friendClicked(appAccount: String, checked: Boolean) {
        SupercellId.sharedServices.analytics.trackEvent(
            "Onboarding Add Friends",
            "click",
            "Friend",
            if (checked) 1L else 0L
        )
        if (checked) selectedFriends += appAccount else selectedFriends -= appAccount
        updateSelectedFriendsUI()
    }

    private fun selectAllClicked() {
        val allFriends = rows
            ?.filterIsInstance<FriendRow>()
            ?.map { it.appAccount }
        // selectAll is false only when every listed friend is selected. An empty list counts as
        // all selected, so the click clears; with null rows, selectAll is true and an empty list
        // is added.
        val selectAll = !(allFriends?.all { selectedFriends.contains(it) } ?: false)
        if (selectAll) {
            SupercellId.sharedServices.analytics.trackEvent(
                "Onboarding Add Friends",
                "click",
                "Select all"
            )
            // Example: five listed and two selected; all five accounts are added to the set.
            selectedFriends += allFriends ?: emptyList()
        } else {
            SupercellId.sharedServices.analytics.trackEvent(
                "Onboarding Add Friends",
                "click",
                "Deselect all"
            )
            // Clears the whole set, including accounts that are not in the current rows.
            selectedFriends.clear()
        }
        // Makes the bound rows' onUpdate callbacks re-read selectedFriends.
        requireView()
            .findViewById<RecyclerView>(R.id.friends_list)
            ?.let { it.adapter as? FriendsAdapter }
            ?.notifyObservers()
        updateSelectedFriendsUI()
    }

    /**
     * Example: [a, b, c] becomes [a, divider, b, divider, c]; an empty list stays empty.
     */
    private fun List<FriendRow>.addDividers(): List<Row> {
        return flatMapIndexed { index, friend ->
            if (index == 0) listOf(friend) else listOf(divider, friend)
        }
    }

    private fun updateSelectedFriendsUI() {
        val allFriends = rows
            ?.filterIsInstance<FriendRow>()
            ?.map { it.appAccount }
        // Only accounts present in the current rows are counted.
        val allSelectedFriendsCount = allFriends?.count { selectedFriends.contains(it) } ?: 0
        val allFriendsCount = allFriends?.size ?: 0
        // Also true at 0/0, so the button shows the deselect label while the list is empty or
        // loading.
        val allSelected = allSelectedFriendsCount == allFriendsCount

        // The count reads like "2/5": selected over listed.
        requireView().findViewById<TextView>(R.id.friends_selected_text_view)?.setTextKey("onboarding_invite_friends_selected", "count" to "$allSelectedFriendsCount/$allFriendsCount")
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button)?.setTextKey(if (allSelected) "onboarding_invite_friends_deselect_all" else "onboarding_invite_friends_select_all")
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.setTextKey(if (allSelectedFriendsCount == 0) "onboarding_skip" else "onboarding_confirm")
    }

    private fun setupStickyHeader() {
        val scrollView = requireView().findViewById<View>(R.id.sticky_header_container)
        val backgroundContainer = requireView().findViewById<View>(R.id.friends_header_container)
        val endSystemInsetGuide = requireView().findViewById<FrameLayout>(R.id.end_system_inset_guide)
        // The horizontal padding is reused as the vertical gap below the header.
        val horizontalPadding = scrollView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

        // Keep the list content below the sticky header
        scrollView.addOnLayoutChangeListener { layoutView, _, _, _, _, _, _, _, _ ->
            view?.findViewById<RecyclerView>(R.id.friends_list)?.let { list ->
                val topPadding = layoutView.height - backgroundContainer.height + horizontalPadding
                // Example: header container 200, select-all background 120 and padding 16 give a
                // top padding of 96; the value is set only when it differs.
                if (list.paddingTop != topPadding) {
                    list.setPadding(list.paddingLeft, topPadding, list.paddingRight, list.paddingBottom)
                }
            }
        }

        // Setup sticky background
        val backgroundDrawable = StickyHeaderBackgroundDrawable(backgroundContainer.context)
        // Full 12 dp rounding at rest; updateStickyHeader scales it down while scrolling.
        backgroundDrawable.cornerRadius = getDp(12)
        ViewCompat.setBackground(backgroundContainer, backgroundDrawable)
        backgroundContainer.addDropShadow()

        // Update sticky header during scrolling
        requireView().findViewById<RecyclerView>(R.id.friends_list).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // baseOffset comes from computeVerticalScrollOffset, the list's current scroll
                // distance.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateStickyHeader(
                        scrollView,
                        backgroundContainer,
                        endSystemInsetGuide,
                        backgroundDrawable,
                        recyclerView.computeVerticalScrollOffset(),
                        dy
                    )
                }
            }
        )

        // Update sticky header inset
        val weakFragment = WeakReference(this)
        scrollView.setInsetUpdater(
            object : InsetUpdater() { override fun onSystemWindowInsetsChanged(insets: Rect) {
                // The drawable is invalidated only while the fragment is still alive, so it
                // redraws against the new insets.
                if (weakFragment.get() != null) {
                    backgroundDrawable.invalidateSelf()
                }
            } }
        )
    }

    /**
     * Update the position and shape of the sticky select-all section.
     * As the list is scrolled, this sticky element widens and its corners
     * flatten according to the corner scale.
     */
    internal fun updateStickyHeader(scrollView: View,
                                   backgroundContainer: View,
                                   endSystemInsetGuide: View?,
                                   backgroundDrawable: StickyHeaderBackgroundDrawable,
                                   baseOffset: Int,
                                   dy: Int) {
        /*
            Calculate three parameters:
            - sheetYPosition: The position of the sticky part that grows and reshapes.
            - sectionTranslation: The vertical translation of the sticky elements.
            - cornerScale: The scale for corners and margins, between zero and one.
        */
        val sheetYPosition = backgroundContainer.top

        // sheetYPosition is the select-all background's top within the header.
        val sectionTranslation: Int
        val cornerScale: Float
        // Landscape uses its own rules, with a collapsed/expanded state and an interpolated max
        // width.
        if (isMobileLandscape) {
            val stickySheetHeight = scrollView.height

            // Collapsed: the header follows the scroll up to its full height. Example: height 120
            // and offset 50 give 50; offset 300 gives 120.
            sectionTranslation = if (selectAllCollapsed) {
                baseOffset.coerceAtMost(stickySheetHeight)
            } else {
                // Keep the expanded section between its own top and the header height
                val desiredOffset = -scrollView.translationY.roundToInt() + dy
                // Clamped to the range from sheetYPosition to the header height. Example: top 40,
                // height 120, previous 100 and dy 30 give 130, which is capped at 120.
                val targetOffset = when {
                    desiredOffset < sheetYPosition -> sheetYPosition
                    desiredOffset <= stickySheetHeight -> desiredOffset
                    else -> stickySheetHeight
                }
                // Never translated further than the list has actually scrolled.
                baseOffset.coerceAtMost(targetOffset)
            }

            cornerScale = if (selectAllCollapsed) {
                // Collapsed corners are either fully round or flat, switching once the offset
                // passes the background's bottom.
                if (baseOffset <= backgroundContainer.bottom) 1.0f else 0.0f
            } else {
                (1.0f - (baseOffset - sheetYPosition).toFloat() / backgroundContainer.height).coerceIn(0.0f, 1.0f)
            }

            // The section counts as collapsed while fully rounded
            selectAllCollapsed = cornerScale == 1.0f
        } else {
            // Offset baseOffset so the select-all section never scrolls beyond
            // the top of the screen
            sectionTranslation = baseOffset.coerceAtMost(sheetYPosition)
            // Example: top 100 and offset 25 give translation 25 and scale 0.75; maxOf keeps the
            // divisor at least 1 when the top is 0.
            cornerScale = (1.0f - (sectionTranslation.toFloat() / maxOf(sheetYPosition, 1))).coerceIn(0f..1f)
        }

        // Update sticky background corners
        backgroundDrawable.cornerRadius = getDp(12) * cornerScale

        // Update sticky background's begin and end margins
        val endSystemInsetWidth = endSystemInsetGuide?.width ?: 0
        // In right-to-left layouts the end inset lies on the left, so it goes into the start
        // (left) margin.
        val horizontalStartMargin = if (ViewCompat.getLayoutDirection(backgroundContainer) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            endSystemInsetWidth
        } else {
            0
        }
        val horizontalEndMargin = if (ViewCompat.getLayoutDirection(backgroundContainer) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            0
        } else {
            endSystemInsetWidth
        }
        // Margins shrink to zero with the scale. Example: inset 48, margin 16 and scale 0.5 give
        // 32.
        val sheetLeftMargin = ((horizontalStartMargin + friendsHorizontalMargin) * cornerScale).roundToInt()
        val sheetRightMargin = ((horizontalEndMargin + friendsHorizontalMargin) * cornerScale).roundToInt()

        if (isMobileLandscape) {
            // Set left and right margins.
            backgroundContainer.constraintLayoutParams?.let { layoutParams ->
                layoutParams.leftMargin = sheetLeftMargin
                layoutParams.rightMargin = sheetRightMargin
                // Interpolate max width between the header width and the friends max width
                val scrollViewWidth =  scrollView.width
                // Scale 1 gives friendsMaxWidth and scale 0 gives the header width. Example: width
                // 800, max 600 and scale 0.5 give 700.
                layoutParams.matchConstraintMaxWidth =
                    (scrollViewWidth + (friendsMaxWidth - scrollViewWidth) * cornerScale).roundToInt()
                // Assigning the params back makes the view apply the new margins and width.
                backgroundContainer.layoutParams = layoutParams
            }
        } else {
            // Portrait changes only the margins, through whatever margin layout params the view
            // has.
            backgroundContainer.marginLayoutParams?.let { layoutParams ->
                layoutParams.leftMargin = sheetLeftMargin
                layoutParams.rightMargin = sheetRightMargin
                backgroundContainer.layoutParams = layoutParams
            }
        }

        // Scroll the elements on top of the list control to stick at the top
        scrollView.translationY = -sectionTranslation.toFloat()
    }
}
