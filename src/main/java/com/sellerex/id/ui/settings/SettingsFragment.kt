/*
 * Shows the settings screen as a tabbed pager. tabData picks the tab list, onViewCreated gives it
 * to a SubPageTabPagerAdapter, and the adapter's FlowPager is linked to the SubPageTabLayout in
 * the toolbar. Whenever the adapter reports the scroll view of the page on screen, it is stored in
 * currentScrollView and exposed through nestedScrollView. BackStackEntry tells the main activity
 * how to frame the screen: which head and navigation fragments to use and how large the head is,
 * chosen from the landscape and small-screen resource flags.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.FlowPager

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.view.SubPageTabLayout

import kotlin.math.roundToInt

class SettingsFragment : BaseFragment() {

    companion object {
        /**
         * Each tab pairs a localization key for its title with the page fragment class the adapter
         * creates. Both tab objects are built once and shared by every fragment instance.
         */
        private val generalTab = SubPageTabData("account_settings_heading", SettingsGeneralTabFragment::class.java)

        private val subscriptionsTab = SubPageTabData("account_settings_subscriptions_heading", SettingsSubscriptionsTabFragment::class.java)

        // Young players only get the general tab
        private fun tabData(): List<SubPageTabData> =
            if (SupercellId.sharedServices.configuration.isYoungPlayer) {
                listOf(generalTab)
            } else {
                listOf(generalTab, subscriptionsTab)
            }
    }

    /**
     * Uses view!!, so reading this before onCreateView or after the view is destroyed throws.
     */
    override val toolbar: View?
        get() = view!!.findViewById<FrameLayout>(R.id.toolbar_wrapper)

    // Scroll view of the currently shown tab page
    private var currentScrollView: NestedScrollView? = null

    /**
     * This is null until the adapter first reports a page. It is also null when that page's scroll
     * view is not a NestedScrollView, because of the as? cast.
     */
    override val nestedScrollView: NestedScrollView?
        get() = currentScrollView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The field is assigned before scrollViewChanged() runs, so the base class sees the new
        // page's scroll view when it reads nestedScrollView.
        val adapter = SubPageTabPagerAdapter(childFragmentManager, tabData()) { scrollView ->
            currentScrollView = scrollView as? NestedScrollView
            scrollViewChanged()
        }

        // The pager gets its adapter first, so the tab layout linked to the same pager below finds
        // the pages already in place.
        getView()!!.findViewById<FlowPager>(R.id.tab_pager)?.adapter = adapter

        getView()!!.findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.apply {
            // Tab titles come from the adapter, which resolves them from each SubPageTabData key.
            getTitleKey = adapter::getTitleKey
            setupWithViewPager(getView()!!.findViewById<FlowPager>(R.id.tab_pager), false)
        }
    }

    /**
     * Finds the landscape profile head among the fragments in the head container and passes -1 to
     * clear its tab button selection. Nothing happens if the head is another class or absent.
     */
    override fun onStart() {
        super.onStart()
        (fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<ProfileLandscapeHeadFragment>()?.firstOrNull())?.setTabButtonSelection(-1)
    }

    /**
     * Holds no state: the Parcel constructor reads nothing and writeToParcel writes nothing, so
     * every restored entry equals a freshly built one.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {

        constructor(parcel: Parcel) : this()

        override val slideOnEnter = true

        override val bodyFragmentClass: Class<out BaseFragment> = SettingsFragment::class.java

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        /**
         * The result is topInset plus the rounded narrow or wide head height. For example,
         * topInset 24 on a small screen with narrowHeight 56.4 gives 24 + 56 = 80.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + (if (mainActivity.resources.isSmallScreen) HeadFragments.narrowHeight.roundToInt() else HeadFragments.wideHeight.roundToInt())
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                LandscapeCloseNavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }
        }

        /**
         * Mobile landscape is checked first, so it wins over the small-screen check. Only portrait
         * or tablet layouts fall through to the narrow or wide logged-in head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                ProfileLandscapeHeadFragment::class.java
            } else
                if (mainActivity.resources.isSmallScreen) {
                    LoggedInNarrowHeadFragment::class.java
                } else {
                    LoggedInHeadFragment::class.java
                }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
