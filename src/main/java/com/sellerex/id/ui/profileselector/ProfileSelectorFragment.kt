/*
 * Shows the account switcher: a list of saved local accounts and shared accounts, each with its
 * profile and its stats for the current game, plus rows to log in or register. loadProfiles first
 * builds rows from cached profiles and then, outside maintenance mode, rebuilds them from profiles
 * fetched with the accounts' tokens; each result goes through updateRows, which groups accounts by
 * scid into bound ProfileRows and not-bound rows and stores the list in rows. The rows setter
 * switches between list and spinner and feeds AccountsAdapter, which binds each row kind and
 * routes clicks to login, logout or forget flows. removedScids keeps rows dismissed by forgetting
 * out of any result that arrives later. When no bound row remains, checkIfNoSavedOrSharedAccounts
 * navigates away to authentication or to the login flow.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.ParcelCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.api.SharedProfile
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.tokenlogin.TokenLoginFlowFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.TopRow
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.initSingleTabButton
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.storage.ProfileStorage
import com.sellerex.id.view.WidthAdjustingMultilineButton
import com.sellerex.id.R
import kotlinx.android.synthetic.main.fragment_profile_selector.*
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.log10

// Compares by Supercell ID when this account has one, otherwise by email
private fun IdAccount.isTheSame(account: IdAccount): Boolean {
    val own = if (supercellId.isNotEmpty()) supercellId else email
    // When this account has no scid, both sides use email, so an account with only an email
    // matches another one with the same email, whatever scid that other one has.
    val other = if (supercellId.isNotEmpty()) account.supercellId else account.email
    return own == other
}

/**
 * Returns the largest element, or null for an empty iterable; the strict comparison keeps the
 * first of equal maxima, so [3, 7, 7] yields the first 7.
 */
private fun <T : Comparable<T>> Iterable<T>.maxOrNull(): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) {
        return null
    }
    var max = iterator.next()
    while (iterator.hasNext()) {
        val element = iterator.next()
        if (max < element) {
            max = element
        }
    }
    return max
}

class ProfileSelectorFragment : BaseFragment() {

    /**
     * Null means still loading: the spinner shows and the list is invisible. Every assignment also
     * pushes the list, or an empty one, into the adapter when a view exists.
     */
    internal var rows: List<Row>? = null
        set(value) {
            field = value
            val recycle = value == null
            profileList?.visibility = if (recycle) View.INVISIBLE else View.VISIBLE
            progressBar?.visibility = if (recycle) View.VISIBLE else View.INVISIBLE
            (profileList?.adapter as? AccountsAdapter)?.update(value ?: emptyList())
        }

    /**
     * Last filtered inputs of updateRows, kept so removeAccountRow can rebuild the list without
     * another load.
     */
    private var localAccounts = emptyList<IdAccount>()
    private var sharedAccounts = emptyList<IdAccount>()
    private var profileByScid = emptyMap<String, SharedProfile>()
    // Scids whose rows were removed, kept out of rows built later.
    private val removedScids = mutableSetOf<String>()
    /**
     * True only when this fragment's back stack entry was created with isForcedLogin; a missing
     * entry reads as false.
     */
    private val isForcedLogin: Boolean
        get() {
            val entry = backStackEntry() as BackStackEntry?
            return entry?.isForcedLogin == true
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        = inflater.inflate(R.layout.fragment_profile_selector, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSingleTabButton(saved_logins, "switch_heading", "tab_icon_id.png", "tab_icon_gear.png")
        rows = rows // applies list and progress bar visibility for the current rows
        profileList.setHasFixedSize(true)
        profileList.layoutManager = LinearLayoutManagerWrapper(context)
        // The adapter starts with the current rows, so rows computed before the view existed are
        // shown at once.
        profileList.adapter = AccountsAdapter(this, rows ?: emptyList())
        loadProfiles()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("Saved Credentials")
    }

    private fun loadProfiles() {
        val ctx = context ?: return

        // Takes a snapshot of the saved accounts; shared accounts are used only when the activity
        // reports maintenance mode as off.
        val savedAccounts = SupercellId.accounts.toList()
        val sharedAccounts = if (mainActivity?.maintenanceMode == false) SupercellId.sharedServices.sharedAccounts
            else emptyList()

        val allAccounts = savedAccounts + sharedAccounts
        // With neither kind of account there is nothing to load, so the check runs at once and
        // navigates away.
        if (allAccounts.isEmpty()) {
            checkIfNoSavedOrSharedAccounts()
            return
        }

        // Cached profiles for every distinct scid give a first list without waiting for the
        // network; the callback receives this fragment as its first argument.
        ProfileStorage.getCachedProfiles(ctx, allAccounts.map { it.supercellId }.distinct()).successUiWith(this) { fragment, profiles ->
            fragment.updateRows(savedAccounts, sharedAccounts, profiles)
            // Shared accounts get their rows once the fetch below brings their profiles, so only then is the list checked.
            if (sharedAccounts.isEmpty()) fragment.checkIfNoSavedOrSharedAccounts()
        }

        // A missing activity also stops here, so the fetch runs only when maintenance mode is
        // known to be off.
        if (mainActivity?.maintenanceMode != false) return

        // Collects one token per saved account that has a non-empty token, plus one per shared
        // scid: the first non-empty token among that scid's shared accounts. Scids without any
        // token are skipped.
        val scidTokens = savedAccounts.mapNotNull { it.scidToken.takeIf { it.isNotEmpty() } } +
                sharedAccounts.groupBy { it.supercellId }.values
                        .mapNotNull { accounts -> accounts.firstOrNull { !it.scidToken.isNullOrEmpty() }?.scidToken }

        // The fetched profiles replace the cached ones by rebuilding every row from the same
        // account lists, and only then does the empty check run; errors are ignored by the empty
        // failure callback.
        ProfileStorage.getSharedProfiles(scidTokens).subscribeUiWith(this, { fragment, profiles ->
            fragment.updateRows(savedAccounts, sharedAccounts, profiles)
            fragment.checkIfNoSavedOrSharedAccounts()
        }) { }
    }

    /**
     * Rebuilds the whole row list in this order: TopRow; then, when the game has its own account
     * token, the current account can't show a profile and login isn't forced, a connect section of
     * not-bound shared profiles; then the bound profiles section; then the other-accounts header
     * and LoginRow, plus RegisterRow in that same no-profile case.
     */
    internal fun updateRows(localAccounts: List<IdAccount>,
                           sharedAccounts: List<IdAccount>,
                           profileByScid: Map<String, SharedProfile>) {
        // Lists taken before a row was removed leave its accounts out.
        val localAccounts = localAccounts.filter { it.supercellId !in removedScids }
        val sharedAccounts = sharedAccounts.filter { it.supercellId !in removedScids }
        // Stored after filtering, so removeAccountRow works from what is actually shown.
        this.localAccounts = localAccounts
        this.sharedAccounts = sharedAccounts
        this.profileByScid = profileByScid

        // associateBy keeps the last local account for a repeated scid, while groupBy keeps every
        // shared account per scid.
        val localAccountByScid = localAccounts.associateBy { it.supercellId }
        val sharedAccountsByScid = sharedAccounts.groupBy { it.supercellId }
        // For each profile, picks the first connected system of the configured game, or null when
        // the profile has none for it.
        val connectedSystemByScid = profileByScid.mapValues { it.value.connectedSystems.firstOrNull { it.game == SupercellId.sharedServices.configuration.game } }

        // Every local account is bound and keeps its own row, even without a fetched profile or
        // connected system.
        val boundLocalAccountScids = localAccounts.map { it.supercellId }
        // Shared accounts count as bound only when their profile has a system for the current
        // game. Those saved locally already have their row above.
        val boundSharedAccountScids = sharedAccountsByScid.keys.filter { connectedSystemByScid[it] != null && !localAccountByScid.containsKey(it) }
        // Not-bound scids need a fetched profile, no system for the current game and no local
        // account; for example, a shared scid whose profile lists only other games lands here.
        val notBoundAccountScids = sharedAccountsByScid.keys
            .filter { scid -> connectedSystemByScid[scid] == null && !localAccountByScid.containsKey(scid) &&
                    profileByScid.containsKey(scid) }

        var allRows: List<Row> = listOf(TopRow)
        // The connect section appears only in the no-profile case and only when a not-bound scid
        // exists; the tab title follows the same choice.
        if (isPlayingWithoutSupercellId() && notBoundAccountScids.isNotEmpty()) {
            allRows = allRows + HeaderFirstItemRow("switch_heading_connect") +
                notBoundAccountScids
                    .mapNotNull { scid -> sharedAccountsByScid[scid]?.let {
                        // A scid maps to a row only when both its shared accounts and its profile
                        // exist.
                        profileByScid[scid]?.let { profile -> NotBoundProfileRow(scid, it, profile) } } }
                    .sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name ?: it.tag })
                    .sortedWith(Comparator<NotBoundProfileRow> { row1, row2 ->
                        compareValues(row1.sharedScidToken == null, row2.sharedScidToken == null) }) +
                SpaceRow
            // The title view is looked up inside the tab header, so it is updated only once that
            // view exists.
            saved_logins?.findViewById<TextView>(R.id.tab_title)?.setTextKey("switch_heading_connect")
        } else saved_logins?.findViewById<TextView>(R.id.tab_title)?.setTextKey("switch_heading_switch")

        if (boundLocalAccountScids.isNotEmpty() || boundSharedAccountScids.isNotEmpty()) {
            // number of digits of the largest absolute score, used to align score columns
            val maxScores = connectedSystemByScid.values.mapNotNull { it?.score?.absoluteValue }.maxOrNull()?.let { ceil(log10(it + 1.0)).toInt().coerceAtLeast(1) } ?: 0
            // The bound header is a section header when the connect section comes before it,
            // otherwise the first-item header.
            allRows = allRows + (if (isPlayingWithoutSupercellId() && notBoundAccountScids.isNotEmpty()) SectionHeaderRow("switch_switch_heading")
                else HeaderFirstItemRow("switch_heading_switch")) +
                boundLocalAccountScids.map { ProfileRow(it, localAccountByScid[it], sharedAccountsByScid[it] ?: emptyList(), connectedSystemByScid[it], profileByScid[it], maxScores) } +
                boundSharedAccountScids
                    .map {
                        // Shared-only bound rows are sorted by name or tag, then stably by score
                        // in descending order; compareValues treats null as lowest, so rows
                        // without a score sink to the end. Local rows keep their saved order ahead
                        // of them.
                        scid -> ProfileRow(scid, localAccountByScid[scid], sharedAccountsByScid[scid] ?: emptyList(),
                                connectedSystemByScid[scid], profileByScid[scid], maxScores)
                    }
                    .sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name ?: it.tag })
                    .sortedWith(Comparator<ProfileRow> { row1, row2 -> compareValues(row2.score, row1.score) }) + SpaceRow
        }

        // The other-accounts header and LoginRow are added in every case.
        allRows = allRows + SectionHeaderRow("switch_other_accounts_heading") + LoginRow

        if (isPlayingWithoutSupercellId()) {
            allRows = allRows + RegisterRow
        }
        rows = allRows
    }

    /**
     * True when the configuration has a game account token, the current account is missing or
     * can't show a profile, and login isn't forced.
     */
    private fun isPlayingWithoutSupercellId() = SupercellId.sharedServices.configuration.hasGameAccountToken &&
            SupercellId.sharedServices.currentAccount?.canShowProfile != true && !isForcedLogin

    /**
     * Recording the scid first makes any later load result drop it too. The rebuild then uses the
     * stored lists minus that scid, and the empty check may navigate away if this was the last
     * bound row.
     */
    private fun removeAccountRow(scid: String) {
        removedScids += scid
        val newLocalAccounts = localAccounts.filter { it.supercellId != scid }
        val newSharedAccounts = sharedAccounts.filter { it.supercellId != scid }
        val newProfileByScid = profileByScid.filterKeys { it != scid }

        updateRows(newLocalAccounts, newSharedAccounts, newProfileByScid)
        checkIfNoSavedOrSharedAccounts()
    }

    /**
     * Acts only when no bound ProfileRow exists, including while rows is still null. The decision
     * is posted to the main looper, so it runs after the current call. In the no-profile case it
     * opens authentication unless a not-bound row offers a connect option; otherwise it replaces
     * the screen with the login flow, keeping the forced flag.
     */
    internal fun checkIfNoSavedOrSharedAccounts() {
        val localOrSharedLoginsExisting = rows?.any { it is ProfileRow } == true
        if (!localOrSharedLoginsExisting) {
            val lastLoginCanBeGuidedToTerritoryLogin = rows?.any { it is NotBoundProfileRow } == true
            Handler(Looper.getMainLooper()).post {
                if (isPlayingWithoutSupercellId() && !lastLoginCanBeGuidedToTerritoryLogin) {
                    mainActivity?.replace(AuthenticationFragment.BackStackEntry())
                } else if (!isPlayingWithoutSupercellId()) {
                    mainActivity?.let { it.replace(it.loginFlowBackStackEntry(forcedLogin = isForcedLogin)) }
                }
            }
        }
    }

    /**
     * Confirming hides the shared accounts and forgets the local one for the row's scid, then
     * removes the row at once instead of reloading; a row may have both kinds.
     */
    fun showForgetAccountDialogPopup(row: ProfileRow) {
        mainActivity?.let { activity ->
            val dialog = ConfirmDialogFragment.Builder(
                    "switch_forget_confirm_heading",
                    "switch_forget_confirm_btn_confirm",
                    "switch_forget_confirm_btn_cancel"
            ).textKey("switch_forget_confirm_description")
                .build()

            dialog.onConfirmListener = {
                SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Confirm forget saved credentials")
                if (row.sharedAccounts.isNotEmpty()) SupercellId.sharedServices.globalState.hideSharedAccount(row.scid)
                if (row.localAccount != null) SupercellId.forgetAccount(row.scid, row.localAccount.email)
                removeAccountRow(row.scid)
            }

            activity.showPopupDialog(dialog)
        }
    }

    /**
     * The confirm handler only logs, hides and forgets the account; the list itself is not rebuilt
     * here.
     */
    fun showLogoutDialogPopup(account: IdAccount) {
        mainActivity?.let { activity ->
            val dialog = LogoutConfirmDialogFragment.newInstance(
                    "account_confirm_heading",
                    "account_confirm_description",
                    "account_confirm_btn_confirm",
                    "account_confirm_btn_cancel"
            )
            dialog.onConfirmListener = LogoutConfirmedHandler(account)

            activity.showPopupDialog(dialog)
        }
    }

    /**
     * Singleton row: equality is by identity, and content is always reported unchanged.
     */
    private object LoginRow : Row {
        override val layoutResId: Int = R.layout.fragment_profile_selector_login_flow_row_view
        override fun isTheSame(other: Row) = other === this
        override fun areContentsTheSame(other: Row) = true
    }

    /**
     * Shares LoginRow's layout; the binder fills in the icon, label and click action for each
     * object.
     */
    private object RegisterRow : Row {
        override val layoutResId: Int = R.layout.fragment_profile_selector_login_flow_row_view
        override fun isTheSame(other: Row) = other === this
        override fun areContentsTheSame(other: Row) = true
    }

    /**
     * Footer with a button that pushes a forced login flow when bound.
     */
    private object FooterRow : Row {
        override val layoutResId: Int = R.layout.fragment_profile_selector_list_footer
        override fun isTheSame(other: Row) = other === this
        override fun areContentsTheSame(other: Row) = true
    }

    /**
     * Footer whose link text gets an arrow suffix and opens authentication.
     */
    private object PlayingWithoutSupercellIdFooterRow : Row {
        override val layoutResId: Int = R.layout.fragment_profile_selector_list_playing_without_supercell_id_footer
        override fun isTheSame(other: Row) = other === this
        override fun areContentsTheSame(other: Row) = true
    }

    private object SpaceRow : Row {
        override val layoutResId: Int = R.layout.list_item_space
        override fun isTheSame(other: Row) = other === this
        override fun areContentsTheSame(other: Row) = true
    }

    /**
     * Header bound directly as the row's root TextView; the title key is both its identity and its
     * content.
     */
    data class HeaderFirstItemRow(val titleKey: String) : Row {
        override val layoutResId: Int = R.layout.fragment_profile_selector_list_header
        override fun isTheSame(other: Row) = other is HeaderFirstItemRow && other.titleKey == titleKey
        override fun areContentsTheSame(other: Row) =  other is HeaderFirstItemRow && titleKey == other.titleKey
    }

    data class SectionHeaderRow(val titleKey: String) : Row {
        override val layoutResId: Int = R.layout.list_item_section_header
        override fun isTheSame(other: Row) = other is SectionHeaderRow && other.titleKey == titleKey
        override fun areContentsTheSame(other: Row) =  other is SectionHeaderRow && titleKey == other.titleKey
    }

    /**
     * Shared profile with no system for the current game; the accounts are all the shared accounts
     * for that scid.
     */
    data class NotBoundProfileRow(val accounts: List<IdAccount>,
                                  val scid: String,
                                  val name: String?,
                                  val image: ProfileImage,
                                  val connectedGames: List<String>) : Row {
        override val layoutResId: Int = R.layout.fragment_profile_selector_not_bound_profile_row_view

        /**
         * The argument order differs from the primary constructor, with scid first here. Games are
         * deduplicated, so two systems for one game give one icon.
         */
        constructor(scid: String, accounts: List<IdAccount>, profile: SharedProfile) :
                this(accounts, scid, profile.name, profile.profileImage, profile.connectedSystems.map { it.game }.distinct())

        /**
         * First non-null email and first non-empty scid token across the accounts; each is null
         * when no account has one.
         */
        val email: String? = accounts.mapNotNull { it.email }.firstOrNull()
        val sharedScidToken: String? = accounts.map { it.scidToken }.filterNot { it.isNullOrEmpty() }.firstOrNull()
        /**
         * Recomputed from the scid on each read.
         */
        val tag : String? get() = HashTagCodeGenerator.toCode(scid)

        override fun isTheSame(other: Row) = other is NotBoundProfileRow && scid == other.scid
        override fun areContentsTheSame(other: Row) = other is NotBoundProfileRow && name == other.name &&
            image == other.image && connectedGames == other.connectedGames && sharedScidToken == other.sharedScidToken
    }

    /**
     * A bound account row: the local account, the shared accounts or both for one scid, plus stats
     * from the current game's connected system.
     */
    data class ProfileRow(val localAccount: IdAccount?,
                          val sharedAccounts: List<IdAccount>,
                          val scid: String,
                          val name: String?,
                          val email: String?,
                          val image: ProfileImage,
                          val username: String?,
                          val progress: List<String>?,
                          val score: Int?,
                          val scoreDigits: Int) : Row {
        override val layoutResId: Int = R.layout.fragment_profile_selector_profile_row_view

        /**
         * The email is taken from the profile, then the local account, then the first shared
         * account that has one; the image defaults to ProfileImage.Empty when no profile was
         * fetched.
         */
        constructor(scid: String,
                    localAccount: IdAccount?,
                    sharedAccounts: List<IdAccount>,
                    connectedSystem: IdConnectedSystem?,
                    profile: SharedProfile?,
                    scoreDigits: Int) :
                this(localAccount, sharedAccounts, scid, profile?.name, profile?.email ?: localAccount?.email ?:
                sharedAccounts.mapNotNull { it.email }.firstOrNull(),
                        profile?.profileImage ?: ProfileImage.Empty, connectedSystem?.username, connectedSystem?.progress, connectedSystem?.score, scoreDigits)

        /**
         * First non-empty scid token among the shared accounts; the local account's token is not
         * part of it.
         */
        val sharedScidToken = sharedAccounts.map { it.scidToken }.filterNot { it.isNullOrEmpty() }.firstOrNull()
        val tag : String? get() = HashTagCodeGenerator.toCode(scid)
        val appAccount: String? get() = localAccount?.appAccount
        /**
         * Identity is the scid; content is compared on name, image, username, progress and score.
         */
        override fun isTheSame(other: Row) = other is ProfileRow && scid == other.scid
        override fun areContentsTheSame(other: Row) = other is ProfileRow && name == other.name && image == other.image &&
                username == other.username && progress == other.progress && score == other.score
    }



    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_profile_selector_head, container, false)
    }

    /**
     * Back navigation used outside mobile landscape: the back press is tracked and passed to the
     * activity only while a ProfileSelectorFragment sits in the body container.
     */
    internal class NavigationFragment : BackNavigationFragment() {
        override fun handleBackAction(view: View) {
            getProfileSelectorFragment()?.let { fragment ->
                SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Back")
                fragment.mainActivity?.backAction()
            }
        }

        private fun getProfileSelectorFragment(): ProfileSelectorFragment? {
            // Finds the selector among the fragment manager's fragments by the body container id;
            // returns null when it isn't attached.
            return fragmentManager?.fragments
                ?.filter { it.id == R.id.body }
                ?.filterIsInstance<ProfileSelectorFragment>()
                ?.firstOrNull()
        }

        companion object {
            /**
             * View ids of the navigation back and close buttons.
             */
            @JvmField
            val sharedElements = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        }
    }

    class LandscapeNavigationFragment : NavigationBaseFragment() {
        override val backButton get() = view?.findViewById<ImageButton>(R.id.navigation_back_button)
        override val closeButton get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_navigation_landscape_back_or_close, container, false)

        /**
         * Transition views are set before super.onViewCreated. Tinting waits for layout and is
         * skipped if the fragment was detached in the meantime. The close button is hidden when
         * more than one entry is on the back stack: a size of 2 hides it, while 1 or an unknown
         * size shows it.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            transitionViews = listOfNotNull(backButton)
            view.afterLaidOut {
                if (!isAdded) return@afterLaidOut
                backButton?.let { ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white))) }
                closeButton?.let { ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white))) }
            }

            closeButton?.visibility = if ((mainActivity?.backStackSize ?: 0) > 1) View.INVISIBLE else View.VISIBLE
            super.onViewCreated(view, savedInstanceState)
        }

        override fun handleBackAction(view: View) {
            getProfileSelectorFragment()?.let { fragment ->
                SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Back")
                fragment.mainActivity?.backAction()
            }
        }

        override fun animateEntry(view: View) {
            // Passes 500 in mobile landscape and 300 otherwise to springEntry.
            closeButton?.springEntry(if (resources.isMobileLandscape) 500L else 300L)
        }

        private fun getProfileSelectorFragment(): ProfileSelectorFragment? {
            return fragmentManager?.fragments?.filter { it.id == R.id.body }
                ?.filterIsInstance<ProfileSelectorFragment>()?.firstOrNull()
        }
    }

    /**
     * Only isForcedLogin goes into the parcel, so a restored entry always has slideOnEnter false.
     */
    data class BackStackEntry(val isForcedLogin: Boolean = false, override val slideOnEnter: Boolean = false) : BackStack.Entry(), KParcelable {
        private constructor(parcel: Parcel) : this(
            ParcelCompat.readBoolean(parcel))

        override val isShownOnMaintenanceMode = true

        override val bodyFragmentClass: Class<out BaseFragment> = ProfileSelectorFragment::class.java

        /**
         * One third of the content area, rounded down: 1000 px gives 333.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int,
                                topInset: Int, bottomInset: Int) =
            contentAreaHeight * 1 / 3

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(parcel, isForcedLogin)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (mainActivity.resources.isMobileLandscape) LandscapeNavigationFragment::class.java
            else NavigationFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>
            = HeadFragment::class.java

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Binds each row kind by matching on the row object or class; other kinds, such as TopRow and
     * SpaceRow, get no extra binding.
     */
    class AccountsAdapter(fragment: ProfileSelectorFragment, data: List<Row>) : FragmentRowAdapter<ProfileSelectorFragment>(fragment, data) {

        /**
         * Single-entry cache of (digit count, measured pixel width) for the score column.
         */
        private var cachedScoreWidth = Pair(0, 0)

        /**
         * Measures a string of zeros, one per digit, with the view's paint and rounds up; 3 digits
         * measures "000". A different digit count replaces the cached pair.
         */
        private fun getScoreMinWidth(textView: TextView, digits: Int): Int {
            return if (cachedScoreWidth.first == digits) cachedScoreWidth.second
            else {
                cachedScoreWidth = Pair(digits,
                        ceil(textView.paint.measureText(CharArray(digits) { '0' }.let { String(it) })).toInt())
                cachedScoreWidth.second
            }
        }

        override fun onBindViewHolder(viewHolder: RowAdapter.RowViewHolder, position: Int, item: Row) {
          with (viewHolder.containerView) {
            when (item) {
                PlayingWithoutSupercellIdFooterRow -> {
                    findViewById<TextView>(R.id.authentication).setTextKey("switch_another_account_btn", ArrowSuffixTextFormatter)
                    findViewById<TextView>(R.id.authentication).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click",
                                "Create / Log in with other ID")
                        fragment?.mainActivity?.push(AuthenticationFragment.BackStackEntry(true))
                    }
                }
                FooterRow -> {
                    findViewById<WidthAdjustingMultilineButton>(R.id.loginWithAnotherIdButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click",
                                "Log in with other ID")
                        fragment?.mainActivity?.push(fragment!!.mainActivity!!.loginFlowBackStackEntry(
                                forcedLogin = true))
                    }
                }
                is ProfileRow -> {
                    // The game key builds the asset names for the game icon, the progress text and
                    // the score icon.
                    val appKey = SupercellId.sharedServices.configuration.game

                    findViewById<ShapeableImageView>(R.id.avatarImageView).setProfileImage(item.image)
                    findViewById<TextView>(R.id.profileName).text = item.name ?: item.tag
                    // Rows without a profile name show the scid tag in gray.
                    findViewById<TextView>(R.id.profileName).setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))

                    // The in-game username wins over the local app account; the nickname line is
                    // gone when both are blank or missing.
                    val credential = item.username ?: item.appAccount
                    findViewById<LinearLayout>(R.id.systemNicknameContainer).visibility =
                        if (credential.isNullOrBlank()) View.GONE else View.VISIBLE
                    findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_$appKey.png")
                    findViewById<TextView>(R.id.systemNicknameLabel).text = credential

                    // A local account logs in directly when it has a token and no error, then the
                    // UI is dismissed. Otherwise the expired message shows, and a token login is
                    // pushed if a shared token exists and the player isn't flagged young; if not,
                    // the login flow opens with the email and the saved rememberMe. Shared-only
                    // rows take the same token-or-login choice with rememberMe true.
                    findViewById<ConstraintLayout>(R.id.profileAccountView).setOnClickListener {
                        if (item.localAccount != null) {
                            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click",
                                "Login with saved credentials")
                            if (item.localAccount.error.isNullOrEmpty() && !item.localAccount.scidToken.isNullOrEmpty()) {
                                SupercellId.loadAccount(item.email, item.localAccount.scidToken, true)
                                SupercellId.dismiss()
                            } else {
                                fragment?.mainActivity?.showErrorMessagePopup("login_expired")
                                fragment?.mainActivity?.push(
                                    if (item.sharedScidToken != null && !SupercellId.sharedServices.configuration.isYoungPlayer) {
                                        TokenLoginFlowFragment.BackStackEntry(item.email, item.sharedScidToken, true)
                                    } else {
                                        fragment!!.mainActivity!!.loginFlowBackStackEntry(
                                            IdLoginDetails(item.email, item.localAccount.rememberMe, false))
                                    })
                            }
                        } else if (item.sharedAccounts.isNotEmpty()) {
                            SupercellId.sharedServices.analytics.trackEvent("Shared Credentials", "click",
                                "Login with shared credentials")
                            fragment?.mainActivity?.push(
                                if (item.sharedScidToken != null && !SupercellId.sharedServices.configuration.isYoungPlayer) {
                                    TokenLoginFlowFragment.BackStackEntry(item.email, item.sharedScidToken, true)
                                } else {
                                    fragment!!.mainActivity!!.loginFlowBackStackEntry(IdLoginDetails(item.email, true, false))
                                })
                        }
                    }

                    findViewById<ImageView>(R.id.deleteAccountCross).setImageDrawable(PathDrawable.newDeleteRowButton(context))
                    findViewById<ImageView>(R.id.deleteAccountButton).setOnClickListener {
                        // Only the row of the account in use offers logout; every other row, local
                        // or shared, offers forget, with the analytics label chosen by whether
                        // shared accounts exist.
                        if (item.localAccount != null && SupercellId.sharedServices.currentAccount?.isTheSame(item.localAccount) == true) {
                            SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Log out")
                            fragment?.showLogoutDialogPopup(item.localAccount)
                        } else {
                            if (item.sharedAccounts.isNotEmpty()) SupercellId.sharedServices.analytics.trackEvent("Shared Credentials", "click", "Forget shared credentials")
                            else SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Forget saved credentials")

                            fragment?.showForgetAccountDialogPopup(item)
                        }
                    }

                    // The label stays gone until setTextKey reports the text, and
                    // TextVisibilityUpdater shows it only if that text is non-empty. Progress
                    // entries become 1-based parameters: ["12", "5"] becomes {"1": "12", "2":
                    // "5"}.
                    item.progress?.let { progress ->
                        findViewById<TextView>(R.id.systemProgressLabel).visibility = View.GONE
                        findViewById<TextView>(R.id.systemProgressLabel).setTextKey("switch_player_level_info_$appKey",
                            progress.mapIndexed { i, s -> (i + 1).toString() to s }.toMap(), callback = TextVisibilityUpdater)
                    } ?: run {
                        findViewById<TextView>(R.id.systemProgressLabel).visibility = View.GONE
                    }

                    // The minimum width comes from the list-wide digit count, so scores of
                    // different lengths line up; a missing score hides the whole score container.
                    item.score?.let { score ->
                        findViewById<TextView>(R.id.scoreTextView).text = score.toString()
                        findViewById<TextView>(R.id.scoreTextView).setMinimumWidth(getScoreMinWidth(findViewById<TextView>(R.id.scoreTextView), item.scoreDigits))
                        findViewById<ImageView>(R.id.scoreIconView).setSrcKey("score_icon_$appKey.png")
                        findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.VISIBLE
                    } ?: run { findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE }
                }
                is NotBoundProfileRow -> {
                    findViewById<ShapeableImageView>(R.id.sharedAvatarImageView).setProfileImage(item.image)
                    findViewById<TextView>(R.id.sharedProfileName).text = item.name ?: item.tag
                    findViewById<TextView>(R.id.sharedProfileName).setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))

                    // Icon views are recycled: existing ImageView children are reused in order,
                    // missing ones are created at the icon size with a 4 dp start margin, and
                    // extras are removed. With three icons and one game, the first icon is reused
                    // and the other two are removed.
                    val iconSize = context.resources.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size)
                    val gameIconContainer = findViewById<LinearLayout>(R.id.gameIcons)
                    (0 until gameIconContainer.childCount).mapNotNull { gameIconContainer.getChildAt(it) as? ImageView }.let { currentIcons ->
                        item.connectedGames.forEachIndexed { i, game ->
                            (currentIcons.getOrNull(i) ?: ImageView(context).apply {
                                layoutParams = ViewGroup.MarginLayoutParams(iconSize, iconSize).apply { MarginLayoutParamsCompat.setMarginStart(this, 4.dp.toInt()) }
                                this@with.findViewById<LinearLayout>(R.id.gameIcons).addView(this)
                            }).setSrcKey("AppIcon_$game.png")
                        }

                        currentIcons.drop(item.connectedGames.size).forEach { icon -> findViewById<LinearLayout>(R.id.gameIcons).removeView(icon) }
                    }
                    // Opens token login when a shared token exists and the player isn't flagged
                    // young, otherwise the login flow with rememberMe true; the last token-login
                    // argument is false here, unlike on bound rows.
                    findViewById<ConstraintLayout>(R.id.sharedProfileAccountView).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Shared Credentials", "click",
                            "Login with shared credentials")
                        fragment?.mainActivity?.push(
                            if (item.sharedScidToken != null && !SupercellId.sharedServices.configuration.isYoungPlayer) {
                                TokenLoginFlowFragment.BackStackEntry(item.email, item.sharedScidToken, false)
                            } else {
                                fragment!!.mainActivity!!.loginFlowBackStackEntry(IdLoginDetails(item.email, true, false))
                            })
                    }
                }
                is HeaderFirstItemRow -> {
                    (this as? TextView)?.setTextKey(item.titleKey)
                }
                is SectionHeaderRow -> {
                    findViewById<TextView>(R.id.title).setTextKey(item.titleKey)
                }
                LoginRow -> {
                    findViewById<ImageView>(R.id.iconView).setSrcKey("account_switcher_icon_login.png")
                    findViewById<TextView>(R.id.labelView).setTextKey("switch_other_accounts_login")
                    findViewById<ConstraintLayout>(R.id.buttonView).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click",
                                "Login with another account")
                        // The login flow keeps the fragment's forced-login flag.
                        fragment?.mainActivity?.push(fragment!!.mainActivity!!.loginFlowBackStackEntry(null, fragment?.isForcedLogin == true))
                    }
                    findViewById<ConstraintLayout>(R.id.buttonView).setTag(R.id.loginButton, Unit)
                }
                RegisterRow -> {
                    findViewById<ImageView>(R.id.iconView).setSrcKey("account_switcher_icon_register.png")
                    findViewById<TextView>(R.id.labelView).setTextKey("switch_other_accounts_register")
                    findViewById<ConstraintLayout>(R.id.buttonView).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click",
                                "Register a new account")
                        fragment?.mainActivity?.push(fragment!!.mainActivity!!.registerFlowBackStackEntry(null))
                    }
                    findViewById<ConstraintLayout>(R.id.buttonView).setTag(R.id.register, Unit)
                }
                else -> {}
            }
          }
        }
    }
}
