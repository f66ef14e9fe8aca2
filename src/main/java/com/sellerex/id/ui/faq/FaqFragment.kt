/*
 * Builds a collapsible FAQ list from localization keys that share a prefix passed in the fragment
 * arguments, and wires up how the list behaves and how the screen is laid out around it.
 * onViewCreated finds each numbered heading key that has a matching description key, sorts the
 * pairs by number and inflates one expandable row per pair into the content container. Each row
 * toggles its description on a tap, rotates its arrow as it expands, and scrolls itself into view
 * while expanding. The nested BackStackEntry picks the head and navigation fragments and the head
 * size from the screen shape and showProfile, and passes the prefix to the body fragment.
 */
package com.sellerex.id.ui.faq

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationDarkFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NotLoggedInHeadFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned
import com.sellerex.id.util.CallbackSpan
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.addArgument
import com.sellerex.id.util.dp
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.view.ExpandableFrameLayout

import kotlinx.android.synthetic.main.fragment_faq.view.*
import kotlinx.android.synthetic.main.fragment_faq_item.view.*

import kotlin.math.roundToInt

class FaqFragment : BaseFragment() {

    override val toolbarBackgroundFadeInScrollDistance = 20.dp

    override val toolbar: View get() = requireView().toolbar_wrapper

    override val toolbarBackgrounds: List<View> get() =
        listOfNotNull(requireView().toolbar_background, requireView().toolbar_shadow)

    override val nestedScrollView: NestedScrollView get() = requireView().faqScrollView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_faq, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSingleSubPageTabButton(requireView().toolbar_tabs, "faq_topics_heading")

        // With no argument the prefix is empty, so the keys searched for become "_item_heading_N".
        val prefix = arguments?.getString(FAQ_ITEM_PREFIX) ?: ""

        val localizationKeys = SupercellId.sharedServices.localAssets.allLocalizationKeys()

        // Only items that have both a heading and a description key are shown
        val faqItems = mutableListOf<Triple<Int, String, String>>()
        for (localizationKey in localizationKeys) {
            if (localizationKey.startsWith("${prefix}_item_heading_")) {
                // The text after the heading prefix is parsed with toInt, so it must be a plain
                // integer: "faq_topics_v2_item_heading_12" gives 12, and a non-numeric suffix
                // makes toInt throw.
                val itemNumber = localizationKey.substringAfter("${prefix}_item_heading_").toInt()
                val descriptionKey = "${prefix}_item_description_$itemNumber"
                if (localizationKeys.contains(descriptionKey)) {
                    faqItems.add(Triple(itemNumber, localizationKey, descriptionKey))
                }
            }
        }

        // Sorting by the parsed number rather than by key order means headings 10, 2, 1 show as 1,
        // 2, 10; the first row after sorting is marked so that its separator is hidden.
        faqItems
            .sortedBy { it.first }
            .forEachIndexed { i, (itemNumber, headingKey, descriptionKey) ->
                val link = SupercellId.sharedServices.localAssets.instantString("${prefix}_item_link_${itemNumber}")
                // A link key is optional; the click callback exists only when instantString
                // returns a value for "<prefix>_item_link_<n>".
                val linkCallback: (() -> Unit)? = link?.let { url ->
                    {
                        SupercellId.sharedServices.analytics.trackEvent("FAQ", "click", "Link $url")
                        val mainActivity = getMainActivity()
                        if (mainActivity != null) {
                            mainActivity.openUrl(url)
                        }
                    }
                }
                addFaqItem(headingKey, descriptionKey, i == 0, linkCallback)
            }
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("FAQ")
    }

    private fun addFaqItem(headingKey: String, descriptionKey: String, isFirst: Boolean, linkCallback: (() -> Unit)? = null) {
        val itemRow = LayoutInflater.from(requireContext())
            .inflate(R.layout.fragment_faq_item, requireView().faq_content, false)
        requireView().faq_content.addView(itemRow)

        // Separators go between rows, so only the top row has none.
        itemRow.rowSeparator.visibility = if (isFirst) View.GONE else View.VISIBLE

        itemRow.titleTextView.setTextKey(headingKey)
        if (linkCallback != null) {
            // LinkMovementMethod is needed for the CallbackSpan in the description to receive
            // taps.
            itemRow.descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
            itemRow.descriptionTextView.linksClickable = true
            itemRow.descriptionTextView.setTextKeyLinkSpanned(
                descriptionKey,
                CallbackSpan(linkCallback),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            itemRow.descriptionTextView.setTextKey(descriptionKey)
        }

        // Analytics gets the default English heading so that events can be grouped across locales,
        // falling back to the raw key when no English string exists.
        val itemHeading = SupercellId.sharedServices.localAssets.instantDefaultEnglishString(headingKey) ?: headingKey

        itemRow.titleRow.setOnClickListener {
            itemRow.descriptionContainer.toggle()
            SupercellId.sharedServices.analytics.trackEvent(
                "FAQ",
                "click",
                itemHeading,
                if (itemRow.descriptionContainer.isExpanded()) 1L else 0L
            )
        }

        itemRow.descriptionContainer.setOnStateChangeListener { fraction, state ->
            val direction = if (ViewCompat.getLayoutDirection(itemRow) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1
            // fraction 0 gives 90°, fraction 1 gives -90° in left-to-right layouts and 270° in
            // right-to-left ones, and 0.5 gives 0° in both.
            itemRow.titleArrow.rotation = 90f - 180f * direction * fraction

            // Scrolling runs only while expanding, so a collapsing row never moves the scroll
            // position; the container's bottom padding is added so the row also clears it.
            if (state == ExpandableFrameLayout.State.EXPANDING) {
                val nestedScrollView = requireView().faqScrollView
                val paddingBottom = requireView().faqContainer.paddingBottom
                scrollToShow(nestedScrollView, itemRow, paddingBottom, fraction)
            }
        }
    }

    /**
     * Describes the FAQ screen on the back stack; showProfile is its only state and drives the
     * layout choices below, and it is also the only value saved to a Parcel.
     */
    data class BackStackEntry(val showProfile: Boolean) : BackStack.Entry(), KParcelable {

        override val slideOnEnter: Boolean
            get() = true

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = FaqFragment::class.java

        /**
         * The icon rain shows only in mobile landscape without the profile, while the blue
         * gradient shows in every other case.
         */
        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean =
            mainActivity.resources.isMobileLandscape && !showProfile

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean =
            !mainActivity.resources.isMobileLandscape || !showProfile

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int =
            if (showProfile) ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset) else 0

        /**
         * The head height is the top inset plus the narrow head height on small screens or the
         * wide one elsewhere, rounded to whole pixels.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int =
            topInset + if (mainActivity.resources.isSmallScreen) {
                HeadFragments.narrowHeight.roundToInt()
            } else {
                HeadFragments.wideHeight.roundToInt()
            }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int =
            if (showProfile) {
                ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
            } else {
                super.headWidth(mainActivity, contentAreaWidth, startInset, endInset)
            }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (mainActivity.resources.isMobileLandscape) {
                if (showProfile) {
                    LandscapeBackNavigationFragment::class.java
                } else {
                    LandscapeBackNavigationDarkFragment::class.java
                }
            } else {
                BackNavigationFragment::class.java
            }

        /**
         * Cases are checked in order: landscape picks the profile or authentication head, and
         * otherwise showProfile picks the narrow or wide logged-in head by screen size; any
         * remaining case falls to NotLoggedInHeadFragment.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            val resources = mainActivity.resources
            return when {
                (resources.isMobileLandscape && showProfile) -> ProfileLandscapeHeadFragment::class.java
                (resources.isMobileLandscape && !showProfile) -> AuthenticationFragment.HeadFragment::class.java
                (resources.isSmallScreen && showProfile) -> LoggedInNarrowHeadFragment::class.java
                (!resources.isSmallScreen && showProfile) -> LoggedInHeadFragment::class.java
                else -> NotLoggedInHeadFragment::class.java
            }
        }

        /**
         * The prefix set here makes onViewCreated look for keys such as
         * "faq_topics_v2_item_heading_1".
         */
        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment =
            super.newBodyFragment(mainActivity).addArgument(FAQ_ITEM_PREFIX, "faq_topics_v2")

        /**
         * Reads back the single boolean written by writeToParcel; the two must stay in the same
         * order if fields are added.
         */
        constructor(parcel: Parcel) : this(
            ParcelCompat.readBoolean(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(parcel, showProfile)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry(parcel)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        private const val FAQ_ITEM_PREFIX = "faqItemPrefix"
    }
}
