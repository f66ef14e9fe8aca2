/*
 * Shows the friends who play one game and lets the user donate a season pass to one of them, with
 * a header counting the passes left. Shop and friends subscriptions deliver results into two
 * properties, and each property setter calls updateRows. updateRows builds the rows: null while
 * either source is missing, a single error row if one failed, and otherwise a header followed by
 * friend rows separated by dividers. It hands the rows to DonateAdapter. Each bound holder keeps
 * an onUpdate closure that re-reads shopResult when it runs, so re-invoking it shows the newest
 * donation state. The top-level extensions count donatable passes and decide corner rounding from
 * neighbouring dividers.
 */
package com.sellerex.id.ui.game.donate

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.IdSystem
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.game.filterPasses
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.dp
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.setPaddingInsetUpdater
import com.sellerex.id.util.then
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.storage.DonateInProgress

/**
 * The game comes from the back stack entry. When it is null, onViewCreated sets nothing up and
 * onResume shows an error popup that navigates back.
 */
internal class DonateFragment: BaseFragment() {

    /**
     * Binds HeaderRow, FriendRow and ErrorRow; divider rows and any other row type get no binding
     * here.
     */
    class DonateAdapter(fragment: DonateFragment, data : List<Row>, val system: IdSystem) : FragmentRowAdapter<DonateFragment>(fragment, data) {

        /**
         * Loads drawables from local assets by key and passes only the drawable to the completion,
         * dropping the callback's second argument.
         */
        private val iconCache = VariantCache<Drawable> { key, completion ->
            SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ ->
                completion(drawable)
            }
        }

        override fun onBindViewHolder(
            holder: RowAdapter.RowViewHolder,
            position: Int,
            item: Row
        ) {
            val view = holder.containerView
            // Falls back to an empty string when the fragment has no system or the system has no
            // name, so the asset and text keys below are still built.
            val gameName = fragment.system?.name ?: ""

            when(item) {
                HeaderRow -> {
                    // The closure computes the remaining passes at the moment it runs, not at bind
                    // time, so re-invoking it after shop data changes refreshes the label; it is
                    // also run once right away below.
                    holder.onUpdate = onUpdate@ { _, _ ->
                        val donatesLeft = fragment.shopResult?.passesToDonate(gameName) ?: 0
                        // Picks a pluralised text key: 0 selects the no_more key, 1 the count_one
                        // key, and 3 the general key with "count" filled as "3". Lowercasing with
                        // Locale.ENGLISH keeps the key the same on devices whose default locale
                        // lowercases letters differently.
                        val passesLabel = when(donatesLeft) {
                            0 -> "account_donate_no_more_${gameName}_${IdShopItem.Type.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}"
                            1 -> "account_donate_count_one_${gameName}_${IdShopItem.Type.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}"
                            else -> "account_donate_count_${gameName}_${IdShopItem.Type.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}"
                        }

                        view.findViewById<TextView>(R.id.donateLabel).setTextKey(passesLabel, "count" to donatesLeft.toString())
                    }

                    holder.onUpdate?.invoke(null,null)
                }

                is FriendRow -> {

                    // In [Header, A, divider, B], A at position 1 gets a rounded top because the
                    // Header is not a divider, and a square bottom because the next row is a
                    // divider.
                    view.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), 0, 0)

                    view.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    // Friends without a name show their tag instead, and the colour switches to
                    // gray to set it apart.
                    view.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                    view.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(view.context, if(item.name != null) R.color.black else R.color.gray40))

                    val gameNickname = item.gameNickname
                    if(gameNickname != null) {
                        // The icon arrives asynchronously and the holder may be recycled for
                        // another row meanwhile. The weak reference avoids keeping the holder
                        // alive, and the item check drops the icon if the holder now shows a
                        // different friend.
                        val holderRef = WeakReference(holder)
                        iconCache.get("AppIcon_${system.name}.png") { drawable ->
                            val currentHolder = holderRef.get()
                            if(currentHolder?.item == item) {
                                view.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(drawable)
                            }
                        }
                        view.findViewById<TextView>(R.id.friendPlayingNameLabel).text = gameNickname
                        view.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                    } else {
                        view.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
                    }

                    // Tapping the card opens the friend's public profile, identified by scid.
                    view.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        getMainActivity(fragment)?.push(PublicProfileFragment.BackStackEntry(
                            null,
                            IdSocialAccount.Scid(item.scid),
                            item.name,
                            item.image,
                            item.relationship,
                            false,
                            null
                        ))
                    }

                    view.findViewById<Button>(R.id.donateButton).setOnClickListener {
                        // The donation only starts from the popup's confirmation callback; a
                        // missing friend name is passed as an empty string.
                        getMainActivity(fragment)?.showDonateConfirmPopup(system.name, item.name ?: "", system.analyticsName) {
                            fragment.donate(item.scid)
                        }
                    }

                    view.findViewById<ImageView>(R.id.donatePendingIcon).setSrcKey("pass_${gameName}.png")

                    // The donate button is enabled only while passes remain. Once a donation to
                    // this friend was sent or is in progress, the button and separator are hidden
                    // and the pending label and icon are shown.
                    holder.onUpdate = onUpdate@ { _, _ ->
                        val canDonate = fragment.shopResult?.canDonate(gameName) ?: false
                        val donated = fragment.shopResult?.donationSentOrInProgress(gameName, item.scid) ?: false


                        view.findViewById<Button>(R.id.donateButton).isEnabled = canDonate
                        view.findViewById<Button>(R.id.donateButton).visibility = if(donated) View.GONE else View.VISIBLE
                        view.findViewById<View>(R.id.buttonSeparator).visibility = if(donated) View.GONE else View.VISIBLE
                        view.findViewById<TextView>(R.id.donatePending).visibility = if(donated) View.VISIBLE else View.GONE
                        view.findViewById<ImageView>(R.id.donatePendingIcon).visibility = if(donated) View.VISIBLE else View.GONE
                    }

                    holder.onUpdate?.invoke(null,null)

                }

                is ErrorRow -> {
                    // Error rows get their own inset padding and margins so the error sits at the
                    // list's top with horizontal list padding below.
                    view.setPaddingInsetUpdater(12, false, R.id.body)

                    view.findViewById<LinearLayout>(R.id.errorContainer).apply {
                        marginLayoutParams?.topMargin = 0
                        marginLayoutParams?.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    }.requestLayout()

                    view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Donate ${system.analyticsName}", "click", "Retry")
                        // Retrying refetches both shop items and friends, because either failure
                        // produces this row.
                        fragment.loadContent()
                    }
                }
            }
        }
        
    }

    /**
     * The parcel round trip stores only the system, so the whole entry is rebuilt from that single
     * value.
     */
    data class BackStackEntry(val system: IdSystem?) : BackStack.Entry(), KParcelable {
        /**
         * Reads back the one field written by writeToParcel, using IdSystem's class loader.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<IdSystem>(IdSystem::class.java.classLoader))

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = DonateFragment::class.java

        override val slideOnEnter: Boolean
            get() = true

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            // Adds the top inset to the rounded head height: with topInset 24 and a wide height of
            // 120.6, the result is 24 + 121 = 145.
            return topInset + when {
                mainActivity.resources.isSmallScreen -> HeadFragments.narrowHeight.roundToInt()
                else -> HeadFragments.wideHeight.roundToInt()
            }
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> LandscapeBackNavigationFragment::class.java
                else -> BackNavigationFragment::class.java
            }
        }

        /**
         * Landscape is checked first, so a small screen in landscape still gets the landscape
         * head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> ProfileLandscapeHeadFragment::class.java
                mainActivity.resources.isSmallScreen -> LoggedInNarrowHeadFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(system, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }




    override val recyclerView: RecyclerView
        get() = requireView().findViewById<RecyclerView>(R.id.friendsList)

    override val toolbarBackgroundFadeInScrollDistance: Float = 20.dp.toFloat()

    override val toolbar: View
        get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)

    /**
     * Read once from the back stack entry; it is null when there is no entry or the entry has no
     * system.
     */
    val system by lazy { backStackEntry<BackStackEntry>()?.system }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.fragment_donate,
        container,
        false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Without a system, no adapter or subscriptions are set up; onResume then handles the null
        // case.
        val system = system ?: return

        initSingleSubPageTabButton(
            requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs),
            "account_donate_title_${system.name}_${IdShopItem.Type.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}"
        )

        // Both results are still null here, so rows becomes null: the list is hidden and the
        // progress bar shown. The adapter below therefore starts with an empty list.
        updateRows()

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = DonateAdapter(this, rows ?: listOf(),  system)

        // Subscriptions start after the adapter is attached so their setters find it; both are
        // removed in onDestroyView.
        SupercellId.sharedServices.shop.onNextUi(onShopChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)

        // Starts both fetches; their results arrive through onShopChange and onFriendsChange.
        loadContent()


    }

    override fun onResume() {
        super.onResume()

        val system = system

        if(system == null) {
            // For some reason there is no system set -> go back
            getMainActivity(this)?.showErrorMessagePopup("generic") {
                getMainActivity(this)?.backAction()
            }
            return
        }

        SupercellId.sharedServices.analytics.trackView("Donate ${system.analyticsName}")
    }

    override fun onDestroyView() {


        // Unsubscribing before super keeps callbacks from reaching the setters, which call
        // requireView and would throw once the view is gone.
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }



    /**
     * Besides rebuilding rows, calls notifyObservers on the DonateAdapter so existing holders can
     * refresh from the new shop data.
     */
    private var shopResult : ShopData? = null
        set(value) {
            field = value
            updateRows()
            requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter?.let { (it as? DonateAdapter)?.notifyObservers() }
        }

    /**
     * Left holds the built friend rows, Right the error that loading friends produced.
     */
    private var friendsResult: Either<List<FriendRow>, NormalizedError>? = null
        set(value) {
            field = value
            updateRows()
        }

    /**
     * Null shows the progress bar instead of the list; any value, null included, is also pushed to
     * the adapter.
     */
    private var rows : List<Row>? = null
        set(value) {
            field = value


            if(value == null) {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }

            (requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? DonateAdapter)?.update(value)
        }

    /**
     * Friends without an scid are dropped. A profile is matched by account, and the nickname comes
     * from the profile's connected system whose game equals gameId; with no profile, gameNickname
     * stays null.
     */
    private fun createFriendRows(friends : List<IdFriendInfo>, profiles: List<IdPublicProfile>, gameId : String): List<FriendRow> {
        // Duplicate accounts in profiles keep the last profile, as associateBy does.
        val profileByAccount = profiles.associateBy { it.account }

        return friends.mapNotNull {
            val scid = it.account.scid ?: return@mapNotNull null

            val profile = profileByAccount[it.account]
            val gameUser = profile?.connectedSystems?.find { it.game == gameId }
            // Sorting by name with the configured collator puts null names last. The second sort
            // is stable, so it applies emptyStringsLast while keeping the collator order among
            // rows it treats as equal.
            FriendRow(
                scid = scid,
                name = it.name,
                image = it.image,
                relationship = it.relationship,
                gameNickname = gameUser?.username
            )
        }
            .sortedWith(compareBy(nullsLast(SupercellId.sharedServices.configuration.collator), FriendRow::name))
            .sortedWith(Comparator { first, second -> emptyStringsLast(first.name, second.name) })
    }

    /**
     * With friends [A, B] and a loaded shop, this yields [HeaderRow, A, divider, B]. A friends
     * error wins over a shop error, and each error replaces the whole list.
     */
    private fun updateRows() {

        val friendsResult = friendsResult
        val shopResult = shopResult

        val result: List<Row>?
        result = when {
            friendsResult == null || shopResult == null -> null
            friendsResult is Either.Right -> listOf(ErrorRow(friendsResult.value))
            shopResult.shopItems is Either.Right -> listOf(ErrorRow(shopResult.shopItems.value))
            else -> listOf(HeaderRow) + addDividers(friendsResult.left ?: listOf())
        }

        rows = result
    }

    private fun loadContent() {
        SupercellId.sharedServices.shop.getShopItems()
        SupercellId.sharedServices.friends.getFriends()
    }

    /**
     * Keeps only this game's passes; null shop data makes shopResult null, which brings the
     * progress bar back.
     */
    private val onShopChange : (ShopData?) -> Unit = { shopData ->

        val system = system
        val name = system?.name
        if(system != null && name != null) {
            shopResult = shopData?.filterPasses(name)
        }
    }

    /**
     * Ignores null results and runs only when the system has a name.
     */
    private val onFriendsChange : (Either<IdFriends, NormalizedError>?) -> Unit = onChange@ { result ->

        val system = system
        val name = system?.name
        if(system != null && name != null && result != null) {

            when(result) {
                is Either.Left -> {
                    // Keeps friends with an scid who have this game among their connected systems.
                    val friendAccounts = result.value.friends.filter {
                        it.account.scid != null
                                && it.connectedSystems.contains(name)
                    }

                    // The bare list is shown only while there are no friend rows yet, so a later
                    // refresh does not replace rows that already carry nicknames.
                    if(friendsResult?.left.isNullOrEmpty()) {

                        // Set the friendResult at once to a simple list without profiles
                        friendsResult = Either.Left(createFriendRows(friendAccounts, listOf(), name))
                    }

                    val profiles = SupercellId.sharedServices.socialApi.getProfiles(
                        friendAccounts
                    )


                    // When profiles load, rows are rebuilt with game nicknames; if loading fails,
                    // the bare rows are used instead, so the friends list never turns into an
                    // error row from this step.
                    friendResultSwitchMapper.next(profiles.then {
                        Either.Left(createFriendRows(friendAccounts, it, name))
                    }.mapFail {
                        // Loading the profiles failed, fall back to rows without profiles
                        Either.Left(createFriendRows(friendAccounts, listOf(), name))
                    })

                }

                is Either.Right -> friendResultSwitchMapper.next(CompletableDeferred(result))
            }


        }
    }

    /**
     * Values delivered through the first callback become friendsResult; the second callback does
     * nothing.
     */
    private val friendResultSwitchMapper = SwitchMapper<Either<List<FriendRow>, NormalizedError>>(
        {
            friendsResult = it
        },
        {

        }
    )


    /**
     * Returns silently when there is no system or name. Only failures are handled here, by showing
     * the error in a popup.
     */
    internal fun donate(scid: String) {
        val system = system ?: return
        val name = system.name ?: return

        SupercellId.sharedServices.shop.donate(name, IdShopItem.Type.SEASON_PASS, scid).failUiWith(this) { _, it ->
            getMainActivity(this)?.showErrorMessagePopup(it)
        }
    }
}

/**
 * One shared instance; the corner checks compare neighbours with it through !=, which means
 * equals.
 */
private val divider = DividerRow()

/**
 * Counts donatable season passes for the game and subtracts in-progress season pass donations, for
 * example 3 passes minus 1 in progress gives 2. It returns 0 when shop items failed or the
 * inventory is null.
 */
fun ShopData.passesToDonate(game: String) =
    shopItems.left?.inventory?.let { inventory ->
        inventory.count {
            it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS && it.canDonate
        } - donateInProgress.count {
            it.game == game && it.type == IdShopItem.Type.SEASON_PASS
        }
    } ?: 0
/**
 * False for any count at or below zero.
 */
fun ShopData.canDonate(game: String) = passesToDonate(game) > 0
/**
 * True when a sent season pass donation for this game targets the scid, or a matching donation is
 * still in progress.
 */
fun ShopData.donationSentOrInProgress(game: String, scid: String) =
    shopItems.left?.donationsSent?.firstOrNull {
        it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS && it.donatedTo == scid
    } != null ||
    donateInProgress.any {
        it.game == game && it.type == IdShopItem.Type.SEASON_PASS && it.scid == scid
    }

/**
 * [A, B, C] becomes [A, divider, B, divider, C], while [A, Error, B] stays unchanged. No divider
 * goes before the first row, and none goes next to an error row on either side.
 */
internal fun addDividers(items: List<Row>) : List<Row> {
    val result = mutableListOf<Row>()
    for((index, it) in items.withIndex()) {
        // No divider next to an error row
        if(index != 0 && it !is ErrorRow && result.lastOrNull() !is ErrorRow) {
            result.add(divider)
        }
        result.add(it)
    }

    return result
}

/**
 * True for the first row or when the previous row is not the divider; position must be a valid
 * index.
 */
fun List<Row>.roundTopCorners(position: Int) = position == 0 || this[position-1] != divider
/**
 * True for the last row or when the next row is not the divider.
 */
fun List<Row>.roundBottomCorners(position: Int) = position == size-1 || this[position+1] != divider
