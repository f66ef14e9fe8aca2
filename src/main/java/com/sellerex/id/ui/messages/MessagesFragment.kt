/*
 * Hosts the messages screen as a tab pager with a single friends tab. It tracks which RecyclerView
 * the current page shows, so recyclerView follows the visible page. Each time the pager adapter
 * reports a page view, scroll listeners on the old list are cleared, the new list is looked up and
 * scrollViewChanged is called. The nested BackStackEntry tells the main activity how to lay out
 * head, navigation and panel for this screen, depending on whether resources report mobile
 * landscape or a small screen. It holds no fields, so its parcel form is empty.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.FlowPager

import com.sellerex.id.R
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.view.SubPageTabLayout

import kotlin.math.roundToInt

class MessagesFragment : BaseFragment() {

    companion object {
        private val invitesTab = SubPageTabData("account_messages_heading", MessagesTabFriendsFragment::class.java)

        /**
         * A single entry, so the pager has exactly one page.
         */
        private fun tabData(): List<SubPageTabData> {
            return listOf(invitesTab)
        }
    }

    override val toolbar: View?
        get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)

    /**
     * Written only by the page callback in onViewCreated. It is null until a page is shown, or
     * when the page has no direct RecyclerView child.
     */
    private var _currentRecyclerView: RecyclerView? = null
    override val recyclerView: RecyclerView?
        get() = _currentRecyclerView

    val header: View
        get() = requireView().findViewById<FrameLayout>(R.id.toolbar_container)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Track the first RecyclerView among the current page's direct children
        val adapter = SubPageTabPagerAdapter(childFragmentManager, tabData()) { pageView ->
            _currentRecyclerView?.clearOnScrollListeners()
            // Only direct children are searched, so a RecyclerView nested deeper leaves the field
            // null. Listeners were cleared first so that no scroll listener stays on the previous
            // list.
            _currentRecyclerView = (pageView as? ViewGroup)?.let { viewGroup -> (0 until viewGroup.childCount).mapNotNull { viewGroup.getChildAt(it) } }?.firstOrNull { it is RecyclerView } as? RecyclerView
            // Called after the field is updated, so recyclerView already returns the new list or
            // null.
            scrollViewChanged()
        }
        requireView().findViewById<FlowPager>(R.id.tab_pager)?.adapter = adapter
        requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.getTitleKey = adapter::getTitleKey
        // Uses the same pager that received the adapter above. If either view is missing, the safe
        // calls skip the setup without error.
        requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.setupWithViewPager(requireView().findViewById<FlowPager>(R.id.tab_pager), false)
    }

    override fun onStart() {
        super.onStart()
        // Looks for a ProfileLandscapeHeadFragment in the head container; when there is none,
        // onStart returns early and no selection is changed.
        val profileLandscapeHeadFragment = fragmentManager?.fragments?.asSequence()?.filter { it.id == R.id.head }?.filterIsInstance(ProfileLandscapeHeadFragment::class.java)?.firstOrNull() ?: return
        profileLandscapeHeadFragment.setTabButtonSelection(-2)
    }

    class BackStackEntry : BackStack.Entry() {
        override val slideOnEnter: Boolean
            get() = true

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = MessagesFragment::class.java

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            val resources = mainActivity.resources
            // The blue gradient is shown in every layout except mobile landscape.
            return !isMobileLandscape(resources)
        }

        override fun panelLeftMargin(
            mainActivity: MainActivity,
            rootWidth: Int,
            leftInset: Int,
            rightInset: Int
        ): Int {
            // Always delegates to the landscape head's measurement, whatever the orientation.
            return ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        override fun headWidth(
            mainActivity: MainActivity,
            contentAreaWidth: Int,
            startInset: Int,
            endInset: Int
        ): Int {
            // Like panelLeftMargin, this uses the landscape head's width in every layout.
            return ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ): Int {
            val resources = mainActivity.resources
            // The result is the top inset plus the narrow or wide head height rounded to an Int.
            // For example, topInset 24 with a head height of 100.4 gives 24 + 100 = 124.
            return topInset + if (isSmallScreen(resources)) HeadFragments.narrowHeight.roundToInt() else HeadFragments.wideHeight.roundToInt()
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            val resources = mainActivity.resources
            // Mobile landscape gets a close-style navigation; every other layout gets back
            // navigation.
            return if (isMobileLandscape(resources))
                LandscapeCloseNavigationFragment::class.java
            else
                BackNavigationFragment::class.java
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            val resources = mainActivity.resources
            // Mobile landscape is checked before small screen, so a small phone in landscape still
            // gets the landscape head.
            return if (isMobileLandscape(resources))
                ProfileLandscapeHeadFragment::class.java
            else if (isSmallScreen(resources))
                LoggedInNarrowHeadFragment::class.java
            else
                LoggedInHeadFragment::class.java
        }

        override fun describeContents(): Int = 0
        /**
         * Nothing is written because the entry has no state; createFromParcel just builds a fresh
         * instance.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {}
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
