/*
 * Shows a searchable, scrollable list of phone regions and reports the chosen region code to a
 * host listener. On a phone in landscape it is a full dialog whose panel slides in from the side
 * over a dimmer. Otherwise it is an expanded bottom sheet, which on tablets is pinned top-right.
 * RegionAdapter builds sections from the phone-number library's regions: an optional
 * current-location section, then one section per index letter. Typing in the search field replaces
 * the list with matching rows only. A scroll listener draws a sticky copy of the current section
 * header, and every dismissal path plays a sound and animates the panel out first.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.Region
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.appendText
import com.sellerex.id.util.dp
import com.sellerex.id.view.FastScroll
import com.sellerex.id.view.IndexedAdapter
import com.sellerex.id.view.TouchInterceptingFrameLayout
import java.util.Locale
import kotlin.math.roundToInt

class RegionListDialogFragment : AppCompatDialogFragment() {

    /**
     * Callback that the host must implement; onAttach casts the parent fragment, or the activity
     * context when there is no parent, to this type.
     */
    interface RegionListener {

        fun onRegionSelected(regionCode: String)
    }

    /**
     * Set in onAttach and cleared in onDetach, so row clicks made after detaching never reach the
     * old host.
     */
    private var listener: RegionListener? = null

    /**
     * Picks the dialog kind. setStyle runs before each constructor so that `theme` already returns
     * the chosen style. In landscape, back presses are overridden to play the cancel sound and run
     * dismissWithAnimation instead of closing at once; super is not called, so onCancel and its
     * second sound do not follow.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val resources: Resources = resources
        if (resources.isMobileLandscape) {
            setStyle(STYLE_NO_TITLE, R.style.SupercellIdTheme)
            return object : Dialog(requireContext(), theme) {
                override fun onBackPressed() {
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.CANCEL_BUTTON_01)
                    dismissWithAnimation()
                }
            }
        } else {
            setStyle(STYLE_NO_TITLE, R.style.SupercellIdBottomSheetDialogTheme)
            val dialog = BottomSheetDialog(requireContext(), theme)
            // The bottom sheet view can only be looked up once the dialog is showing, so its
            // behavior is set here: fully expanded, with no collapsed stop, and swipe-to-hide
            // allowed.
            dialog.setOnShowListener {
                val sheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                if (sheet != null) {
                    BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
                    BottomSheetBehavior.from(sheet).skipCollapsed = true
                    BottomSheetBehavior.from(sheet).isHideable = true
                }
            }
            return dialog
        }
    }

    /**
     * Sizes and positions the content after the dialog exists, using the WIDTH and HEIGHT
     * arguments.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (dialog is BottomSheetDialog) {
            // Bundle.getInt returns 0 for a missing key, so this is null only when the fragment
            // has no arguments at all.
            val height = arguments?.getInt(HEIGHT)
            if (height != null) {
                view?.layoutParams?.height = height
            }
            val container = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.container)
            // Turning off fitsSystemWindows on the sheet's wrappers stops them from padding the
            // content for the system bars.
            container?.fitsSystemWindows = false
            val coordinator = dialog.findViewById<CoordinatorLayout>(com.google.android.material.R.id.coordinator)
            coordinator?.fitsSystemWindows = false
            val resources = resources
            if (resources.isSortOfATablet) {
                val sheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                if (sheet != null) {
                    val width = arguments?.getInt(WIDTH)
                    if (width != null) {
                        sheet.layoutParams?.width = width
                    }
                    val lp = sheet.layoutParams as? CoordinatorLayout.LayoutParams
                    // The sheet is anchored to the top-right corner. RIGHT is used rather than
                    // END, so it stays on the right in RTL layouts as well.
                    lp?.gravity = Gravity.TOP or Gravity.RIGHT
                }
            }
        } else {
            val width = arguments?.getInt(WIDTH)
            if (width != null) {
                // The panel width is capped by a dimension. For example, a passed width of 1200 px
                // with an 800 px maximum gives an 800 px panel.
                val maxWidth = resources.getDimensionPixelSize(R.dimen.region_code_dialog_max_width)
                requireView().findViewById<LinearLayout>(R.id.container)?.layoutParams?.width = width.coerceAtMost(maxWidth)
            }

            requireView().findViewById<View>(R.id.dimmer)?.apply {
                afterLaidOut {
                    // The layout callback can fire after the fragment has been removed, so
                    // animating is skipped in that case; the same guard appears in the other
                    // layout callbacks.
                    if (!isAdded) {
                        return@afterLaidOut
                    }
                    animate().setDuration(300L).setInterpolator(bezierEaseOut).alpha(1f).start()
                }
            }

            requireView().findViewById<LinearLayout>(R.id.container)?.apply {
                afterLaidOut {
                    if (!isAdded) {
                        return@afterLaidOut
                    }
                    // Starts the panel one full width off-screen toward the trailing edge:
                    // positive X in LTR, negative in RTL. Alpha is raised only after this offset
                    // is applied, and the panel then slides back to 0 over 300 ms.
                    translationX = (if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) { -this.width } else { this.width }).toFloat()
                    alpha = 1f
                    animate().setDuration(300L).setInterpolator(bezierEaseOut).translationX(0f).start()
                }
            }
        }
        // The window tweaks apply to both dialog kinds. If the host activity is fullscreen, the
        // dialog window is also made fullscreen and NOT_TOUCH_MODAL, so touches outside the window
        // go to the windows behind it.
        if (dialog != null) {
            dialog.window?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                activity?.let {
                    if (it.isFullscreen) {
                        addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                    }
                }
            }
        }
    }

    /**
     * Looks the adapter up through the view on every call and returns null if the list or adapter
     * is missing. requireView means it must only be called while the fragment's view exists.
     */
    private fun getRegionAdapter(): RegionAdapter? {
        return requireView().findViewById<RecyclerView>(R.id.list)?.adapter as? RegionAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_region_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping the dimmer outside the panel closes it the same way as back. The system click
        // sound is turned off so that only the custom cancel sound plays.
        requireView().findViewById<View>(R.id.dimmer)?.setOnClickListener {
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.CANCEL_BUTTON_01)
            dismissWithAnimation()
        }
        requireView().findViewById<View>(R.id.dimmer)?.isSoundEffectsEnabled = false
        // Hides the keyboard on every touch this layout intercepts.
        requireView().findViewById<TouchInterceptingFrameLayout>(R.id.touchInterceptor)?.touchInterceptor = { _, _ ->
            hideKeyboard()
            false
        }
        requireView().findViewById<RecyclerView>(R.id.list)?.setHasFixedSize(true)
        // The current region may be null, in which case no current-location section is built. The
        // selected region falls back to "us" when that argument is missing.
        val adapter = RegionAdapter(arguments?.getString(CURRENT_REGION),
            arguments?.getString(SELECTED_REGION) ?: "us")
        requireView().findViewById<RecyclerView>(R.id.list)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        requireView().findViewById<FastScroll>(R.id.fastscroll)?.apply {
            recyclerView = requireView().findViewById(R.id.list)
        }
        setupStickyHeader(adapter)

        // Magnifying glass icon at the start of the search field
        val s = 16.dp.roundToInt()
        val magnifyingGlass = context?.let {
            PathDrawable.newMagnifyingGlass(it)
        }
        // Compound drawables are drawn with their existing bounds, so the 16dp square must be set
        // first. The relative variant places the icon at the start side, which means it appears on
        // the right in RTL.
        magnifyingGlass?.bounds = Rect(0, 0, s, s)
        val textView = requireView().findViewById<EditText>(R.id.searchField)
        textView?.afterLaidOut {
            TextViewCompat.setCompoundDrawablesRelative(textView, magnifyingGlass, null, null, null)
        }

        // Each edit sets the adapter filter, which rebuilds and rebinds the whole list.
        requireView().findViewById<EditText>(R.id.searchField)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                getRegionAdapter()?.filter = text
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<EditText>(R.id.searchField)?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                hideKeyboard()
            }
        }
    }

    /**
     * Keeps a floating header showing the title of the section that owns the top visible row. When
     * the next section's real header scrolls into the sticky area, the floating header is pushed
     * up. stickyHeaderLastPosition is captured by the listener so the text is only reset when the
     * section changes.
     */
    private fun setupStickyHeader(adapter: RegionAdapter) {
        val stickyHeaderView = requireView().findViewById<TextView>(R.id.region_header_title_sticky)
        var stickyHeaderLastPosition = RecyclerView.NO_POSITION
        requireView().findViewById<RecyclerView>(R.id.list)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val topChild = recyclerView.getChildAt(0)
                if (topChild == null) {
                    stickyHeaderView.visibility = View.INVISIBLE
                    return
                }

                val topChildPosition = recyclerView.getChildAdapterPosition(topChild)
                if (topChildPosition == RecyclerView.NO_POSITION) {
                    stickyHeaderView.visibility = View.INVISIBLE
                    return
                }

                // While a filter is active the list contains no headers, so this returns
                // NO_POSITION (-1) and the sticky header stays hidden.
                val headerPosition = adapter.getHeaderPositionForItem(topChildPosition)
                if (headerPosition < 0) {
                    stickyHeaderView.visibility = View.INVISIBLE
                    return
                }

                if (headerPosition != stickyHeaderLastPosition) {
                    stickyHeaderLastPosition = headerPosition
                    stickyHeaderView.text = (adapter.getItem(headerPosition) as? RegionListItem.RegionHeaderItem)?.title
                }

                val stickyHeaderBottom = stickyHeaderView.bottom
                val stickyHeaderHeight = stickyHeaderView.height

                val childCount = recyclerView.childCount
                var nextHeaderY = 0f
                for (i in 0 until childCount) {
                    val child = recyclerView.getChildAt(i)
                    val position = recyclerView.getChildAdapterPosition(child)
                    if (!adapter.isHeader(position)) {
                        continue
                    }

                    // For a header whose top is below 0 this equals child.top plus the sticky
                    // height; otherwise it is the child's bottom. The check below finds the header
                    // row that currently overlaps the sticky area.
                    val visibleChildTop = if (child.top > 0) { child.bottom + stickyHeaderHeight - child.height } else { child.bottom }
                    if (visibleChildTop > stickyHeaderBottom && child.top <= stickyHeaderBottom) {
                        // The overlapping header is the current section's own real header, so the
                        // floating copy is hidden to avoid drawing it twice.
                        if (position == headerPosition) {
                            stickyHeaderView.visibility = View.INVISIBLE
                            return
                        }
                        // Pushes the sticky header up by the overlap. For example, with a sticky
                        // header 40 px tall whose bottom is at 40 and a next header whose top is
                        // at 30, translationY becomes -10. It is reset to 0 when nothing overlaps.
                        nextHeaderY = (child.top - stickyHeaderHeight).toFloat()
                        break
                    }
                }

                stickyHeaderView.visibility = View.VISIBLE
                stickyHeaderView.translationY = nextHeaderY
            }
        })
    }

    /**
     * Returns quietly when there is no view yet. Otherwise it hides the soft keyboard using the
     * view's window token.
     */
    private fun hideKeyboard() {
        val view = view ?: return
        val context = view.context ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // This cast throws ClassCastException if the parent fragment, or the activity when there
        // is no parent, does not implement RegionListener.
        listener = if (parent != null) parent as RegionListener else context as RegionListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Covers cancels from the bottom sheet, such as swipe, back or touch outside. The
        // landscape dialog's back press skips this path and plays its own sound.
        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.CANCEL_BUTTON_01)
        super.onCancel(dialog)
    }

    /**
     * Fades the dimmer out over 150 ms and dismisses only when that fade ends.
     * dismissAllowingStateLoss avoids a failure if state has already been saved by then. Without a
     * dimmer it dismisses at once. The panel slide-out below runs alongside the fade. It must be
     * called while the view exists.
     */
    fun dismissWithAnimation() {
        val dimmer = requireView().findViewById<View>(R.id.dimmer)
        if (dimmer != null) {
            dimmer.animate()
                .setDuration(150L)
                .setInterpolator(bezierEaseOut)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismissAllowingStateLoss()
                    }
                })
                .start()
        } else {
            super.dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.container)?.apply {
            afterLaidOut {
                if (!isAdded) {
                    return@afterLaidOut
                }
                animate()
                    .setDuration(150L)
                    .setInterpolator(bezierEaseOut)
                    .translationX((if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) { -this.width } else { this.width }).toFloat())
                    .start()
            }
        }
    }

    /**
     * List entries. The Current* subclasses mark the current-location section, which the filter
     * drops and which gets no fast-scroll index.
     */
    private sealed class RegionListItem {

        open class RegionHeaderItem(val title: String) : RegionListItem()
        class CurrentRegionHeaderItem(title: String) : RegionHeaderItem(title)

        open class RegionItem(val region: Region) : RegionListItem()
        class CurrentRegionItem(region: Region) : RegionItem(region)
    }

    private inner class RegionAdapter(currentRegion: String?, private val selectedRegion: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IndexedAdapter {

        /**
         * Built once, on first use. Each region code becomes a Region with its display name in the
         * configured locale and its calling code from libphonenumber, and the list is sorted by
         * name using the configured collator.
         */
        private val supportedRegions: List<Region> by lazy {
            PhoneNumberUtil.regions
                .map { Region(Locale("", it).getDisplayCountry(SupercellId.sharedServices.configuration.locale), it, com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getCountryCodeForRegion(it)) }
                .sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { region: Region -> region.name })
        }
        private val regions: List<Pair<RegionListItem.RegionHeaderItem, List<RegionListItem.RegionItem>>> by lazy {
            val header = currentRegion?.let { currentRegion ->
                supportedRegions.firstOrNull {
                    it.code == currentRegion
                }
            }?.let {
                // The current-location section is added only when the current code matches a
                // supported region. A missing localized title becomes an empty string.
                listOf(Pair(RegionListItem.CurrentRegionHeaderItem(SupercellId.sharedServices.localAssets.instantString("region_selection_current_location") ?: ""), listOf(RegionListItem.CurrentRegionItem(it))))
            } ?: emptyList()

            // groupBy keeps keys in first-seen order, so sections follow the collator-sorted
            // names. Each index becomes a header followed by its regions.
            header + supportedRegions.groupBy { it.index }
                .map {
                    Pair(RegionListItem.RegionHeaderItem(it.key), it.value.map { region ->
                        RegionListItem.RegionItem(region)
                    })
                }
        }

        /**
         * Recomputed on every call, including from getItemCount and getItem. With no filter, it
         * returns each header followed by its rows.
         */
        private fun getFilteredRegions(): List<RegionListItem> {
            return if (filter.isEmpty()) {
                regions.flatMap { listOf(it.first) + it.second }
            } else {
                regions.flatMap {
                    when (it.first) {
                        is RegionListItem.CurrentRegionHeaderItem -> {
                            emptyList<RegionListItem>()
                        }
                        else -> {
                            // Case-insensitive substring match on the name, the region code, or
                            // "+" plus the calling code. For example, both "44" and "+44" match a
                            // region whose calling code is 44. Headers are not kept while
                            // filtering.
                            val filtered = it.second.filter { item ->
                                item.region.name.contains(filter, true) ||
                                        item.region.code.contains(filter, true) ||
                                        "+${item.region.countryCode}".contains(filter, true)
                            }
                            if (filtered.isNotEmpty()) {
                                filtered
                            } else {
                                emptyList()
                            }
                        }
                    }
                }
            }
        }

        private var _filter: String = ""
        var filter: String
            get() = _filter
            set(value) {
                _filter = value
                // The whole list is replaced because rows are recomputed from the filter, not
                // diffed.
                notifyDataSetChanged()
            }

        /**
         * View type 0 is a header and 1 is a region row, matching getItemViewType; any other value
         * throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    RegionHeaderItemViewHolder(LayoutInflater.from(parent.context), parent)
                }
                1 -> {
                    RegionItemViewHolder(LayoutInflater.from(parent.context), parent)
                }
                else -> {
                    throw IllegalArgumentException("Unknown view type $viewType")
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0 -> {
                    val item = getItem(position) as RegionListItem.RegionHeaderItem
                    (holder as RegionHeaderItemViewHolder).title.text = item.title
                }
                1 -> {
                    val item = getItem(position) as RegionListItem.RegionItem
                    (holder as RegionItemViewHolder).apply {
                        // Name and flag are bound only while the fragment has a context. The
                        // calling code is gray and wrapped in the Unicode left-to-right embedding
                        // and pop-directional marks, so "(+N)" keeps its order inside RTL text.
                        context?.let { ctx ->
                            nameAndCountryCode.text = SpannableStringBuilder()
                                .appendText(item.region.name, ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.black)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .append("   ")
                                .appendText("\u202A(+${item.region.countryCode})\u202C", ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.gray60)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // The flag is set in the callback given to getDrawable. It is built
                            // from the shared flag asset and the region code, and a drop shadow is
                            // added.
                            SupercellId.sharedServices.localAssets.getDrawable("regionFlags.png") { assetDrawable, _ ->
                                flag.setImageDrawable(DrawableUtil.getFlagDrawable(item.region.code, assetDrawable, resources))
                                flag.addDropShadow(ContextCompat.getColor(ctx, R.color.blackTranslucent11), 3.dp, 2.dp, 3.dp)
                            }
                        }
                        // Only the row whose code equals the selected region shows the check mark.
                        // INVISIBLE keeps its space, so rows stay aligned.
                        selected.visibility = if (item.region.code == selectedRegion) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return getFilteredRegions().size
        }

        override fun getItemViewType(position: Int): Int {
            return when (val item = getItem(position)) {
                is RegionListItem.CurrentRegionHeaderItem -> 0
                is RegionListItem.RegionHeaderItem -> {
                    0
                }
                is RegionListItem.CurrentRegionItem -> 1
                is RegionListItem.RegionItem -> {
                    1
                }
            }
        }

        fun getItem(position: Int): RegionListItem {
            return getFilteredRegions()[position]
        }

        /**
         * Supplies index labels to IndexedAdapter: null for current-location entries, and the
         * section title or the region's index for the others.
         */
        override fun getIndex(position: Int): String? {
            return when (val item = getItem(position)) {
                is RegionListItem.CurrentRegionHeaderItem -> {
                    null
                }
                is RegionListItem.RegionHeaderItem -> {
                    item.title
                }
                is RegionListItem.CurrentRegionItem -> {
                    null
                }
                is RegionListItem.RegionItem -> {
                    item.region.index
                }
            }
        }

        /**
         * Walks backward from the given position to the nearest header, returning the position
         * itself if it is a header. For example, in [current header, current row, "A",
         * Afghanistan, Albania], position 4 steps through 4, 3 and 2 and returns 2. It returns
         * NO_POSITION if no header is found.
         */
        fun getHeaderPositionForItem(itemPosition: Int): Int {
            var initialItem = itemPosition
            while (!isHeader(initialItem)) {
                initialItem--
                if (initialItem < 0) {
                    return RecyclerView.NO_POSITION
                }
            }
            return initialItem
        }

        fun isHeader(itemPosition: Int): Boolean {
            return when (getItemViewType(itemPosition)) {
                0 -> true
                else -> false
            }
        }

        private inner class RegionHeaderItemViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_header, parent, false)) {

            val title: TextView = itemView.findViewById(R.id.region_header_title)
        }

        private inner class RegionItemViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_item, parent, false)) {

            val nameAndCountryCode: TextView = itemView.findViewById(R.id.region_name_and_country_code)
            val selected: ImageView = itemView.findViewById(R.id.region_selected)
            val flag: ImageView = itemView.findViewById(R.id.region_flag)

            init {
                // The row plays the button sound and then looks up its own entry by adapter
                // position, skipping the lookup when the position is NO_POSITION.
                // CurrentRegionItem is a RegionItem, so current-location rows report a code too.
                // With no listener attached, nothing is reported and the dialog stays open.
                itemView.setOnClickListener {
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
                    val listener = this@RegionListDialogFragment.listener
                    if (listener != null) {
                        (adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { getRegionAdapter()?.getItem(it) } as? RegionListItem.RegionItem)?.let {
                            listener.onRegionSelected(it.region.code)
                        }
                        dismissWithAnimation()
                    }
                }
                // The system click sound is turned off so that only the custom sound plays.
                itemView.isSoundEffectsEnabled = false
            }
        }
    }

    companion object {

        const val CURRENT_REGION = "currentRegion"
        const val SELECTED_REGION = "selectedRegion"
        const val WIDTH = "width"
        const val HEIGHT = "height"

        /**
         * Packs the arguments read by onActivityCreated and onViewCreated. Width and height are
         * pixel sizes applied to the sheet or the panel.
         */
        fun newInstance(currentRegion: String?, selectedRegion: String, width: Int, height: Int) = RegionListDialogFragment().apply {
            arguments = Bundle().apply {
                putString(CURRENT_REGION, currentRegion)
                putString(SELECTED_REGION, selectedRegion)
                putInt(WIDTH, width)
                putInt(HEIGHT, height)
            }
        }
    }
}
