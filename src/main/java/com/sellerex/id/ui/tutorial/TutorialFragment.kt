/*
 * Runs the onboarding tutorial as a text pager with a page indicator and a separate image pager
 * that follows the text pager's scroll offset. Each page's button calls onButtonPress, which moves
 * both pagers one page forward and calls completeTutorial once the last page is passed. The skip
 * buttons call completeTutorial too, and it decides where the app goes next. BackStackEntry holds
 * one flag, isFirstPage, which selects the toolbar views, whether the screen slides in, and which
 * navigation fragment is used. The two navigation fragments set which of their views are visible
 * and which become transition views.
 */
package com.sellerex.id.ui.tutorial

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.constants.linear
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.NoneNavigationFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.getDp
import kotlin.math.abs
import kotlin.math.absoluteValue

/**
 * setTutorialComplete is called before any branch, so the completion flag is set on every path,
 * including the plain backAction.
 */
internal fun MainActivity.completeTutorial() {
    SupercellId.setTutorialComplete()
    // The reset happens only when this screen is the only back-stack entry and no account is
    // current; for example, with one entry, no current account and one shared account, the profile
    // selector is shown.
    if (backStackSize == 1 && SupercellId.sharedServices.currentAccount == null) {
        if (SupercellId.sharedServices.sharedAccounts.isNotEmpty()) {
            resetTo(ProfileSelectorFragment.BackStackEntry())
        } else {
            resetTo(AuthenticationFragment.BackStackEntry())
        }
    } else {
        backAction()
    }
}

class TutorialFragment : BaseFragment() {

    /**
     * Supplies the text pages, one per array slot, so the page count is the array size, five here.
     */
    class TutorialPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount() = fragments.size
        override fun getItem(position: Int): Fragment {
            return fragments[position]()
        }

        /**
         * Each slot holds a factory instead of a fragment, so getItem builds a new page with its
         * arguments each time the adapter asks for one. The cover page comes first and is followed
         * by four content pages.
         */
        private val fragments: Array<() -> TutorialPageFragment> = arrayOf(
            {
                TutorialCoverPageFragment.newInstance("Intro 1")
            },
            {
                TutorialContentPageFragment.newInstance(
                    "tutorial_2.png",
                    "tutorial_title_page_1",
                    "tutorial_content_page_1",
                    "tutorial_action_btn_page_1",
                    "Intro 2"
                )
            },
            {
                TutorialContentPageFragment.newInstance(
                    "tutorial_3.png",
                    "tutorial_title_page_2",
                    "tutorial_content_page_2",
                    "tutorial_action_btn_page_2",
                    "Intro 3"
                )
            },
            {
                TutorialContentPageFragment.newInstance(
                    "tutorial_4.png",
                    "tutorial_title_page_3",
                    "tutorial_content_page_3",
                    "tutorial_action_btn_page_3",
                    "Intro 4"
                )
            },
            {
                TutorialContentPageFragment.newInstance(
                    "tutorial_5.png",
                    "tutorial_title_page_4",
                    "tutorial_content_page_4",
                    "tutorial_action_btn_page_4",
                    "Intro 5"
                )
            }
        )
    }


    /**
     * Supplies the image pages in the same order as the text pages, so page n of each pager
     * belongs together. Both arrays have five entries, and onButtonPress and the scroll listener
     * rely on that.
     */
    class TutorialImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount() = fragments.size
        override fun getItem(position: Int): Fragment {
            return fragments[position]()
        }

        private val fragments: Array<() -> TutorialImagePageFragment> = arrayOf(
            {
                TutorialImagePageFragment.newInstance(
                    "tutorial_1.png"
                )
            },
            {
                TutorialImagePageFragment.newInstance(
                    "tutorial_2.png"
                )
            },
            {
                TutorialImagePageFragment.newInstance(
                    "tutorial_3.png"
                )
            },
            {
                TutorialImagePageFragment.newInstance(
                    "tutorial_4.png"
                )
            },
            {
                TutorialImagePageFragment.newInstance(
                    "tutorial_5.png"
                )
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val stackEntry = backStackEntry<BackStackEntry>()
        // A missing entry counts as not the first page, so the logo and skip button stay hidden
        // and only the end logo is shown.
        if (stackEntry?.isFirstPage==true) {
            requireView().findViewById<ImageView>(R.id.toolbar_logo)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.toolbar_skip_button)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.toolbar_skip_button)?.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")
                getMainActivity()?.completeTutorial()
            }
        }else{
            requireView().findViewById<ImageView>(R.id.toolbar_logo_end)?.visibility = View.VISIBLE
        }


        // Both adapters use the child fragment manager. FragmentPagerAdapter names its fragments
        // by container view id and position, so the two pagers' pages do not clash.
        val fragmentManager = childFragmentManager
        val pagerAdapter = TutorialPagerAdapter(fragmentManager)
        requireView().findViewById<RtlViewPager>(R.id.pager)
            .adapter = pagerAdapter
        // The adapter is set before this call, so the tabs are built from its five pages; the true
        // argument keeps them updated if the adapter changes.
        requireView().findViewById<TabLayout>(R.id.indicator)
            .setupWithViewPager(requireView().findViewById(R.id.pager), true)

        // radiusFactor is how far off-centre images shrink (to scale 0.7); parallaxFactor is the
        // scroll distance, half a page, over which the centred image reaches that size.
        val radiusFactor = 0.3f
        val parallaxFactor = 0.5f

        // Scrolls the image pager along with the text pager, shrinking and lowering the current image mid-swipe
        requireView().findViewById<RtlViewPager>(R.id.pager)
            ?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    val flowPager = requireView().findViewById<FlowPager>(R.id.imagePager)
                        ?: return
                    // The vertical gap is the value getDp returns for -20, and it lifts every
                    // image that is not centred.
                    val verticalGap = (-20).getDp()
                    val orientation =
                        if (ViewCompat.getLayoutDirection(flowPager) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1
                    // In right-to-left layouts the fraction is negated, so the scroll position and
                    // the rounded page index below both become negative.
                    val scrollFraction =
                        (position.toFloat() + positionOffset) * orientation.toFloat()
                    // Worked example, left to right: position 1 with offset 0.25 gives fraction
                    // 1.25, round 1, radius 0.25, scaleFactor 0.25 / 0.5 * 0.3 = 0.15 and scale
                    // 0.85. At offset 0.5, rint rounds half to even and gives 2, so the radius is
                    // 0.5 and the scale is 0.7. That matches the off-centre size, so nothing jumps
                    // when the centred image changes.
                    val round = Math.rint(scrollFraction.toDouble()).toFloat()
                    val scrollRadius = abs(scrollFraction - round)
                    val scaleFactor = scrollRadius / parallaxFactor * radiusFactor
                    val scale = 1f - scaleFactor

                    // The image pager is moved by setting scrollX directly, one full pager width
                    // per page, so it follows the text pager's finger position exactly.
                    flowPager.scrollX = (flowPager.width * scrollFraction).toInt()

                    for (i in 0 until flowPager.childCount) {
                        val childView = flowPager.getChildAt(i)
                        // The absolute value turns the negative right-to-left index back into a
                        // child index. Only the child at that index gets the scale and lift that
                        // change with the scroll radius.
                        if (i == round.toInt().absoluteValue) {
                            childView.findViewById<ImageView>(R.id.image)?.scaleX = scale
                            childView.findViewById<ImageView>(R.id.image)?.scaleY = scale
                            childView.findViewById<ImageView>(R.id.image)?.translationY =
                                scrollRadius / parallaxFactor * verticalGap
                        } else {
                            childView.findViewById<ImageView>(R.id.image)?.scaleX = 1 - radiusFactor
                            childView.findViewById<ImageView>(R.id.image)?.scaleY = 1 - radiusFactor
                            childView.findViewById<ImageView>(R.id.image)?.translationY =
                                verticalGap.toFloat()
                        }
                    }
                }
            })


        // With the five-page adapter this limit is 4, and it never goes below 1.
        requireView().findViewById<FlowPager>(R.id.imagePager)?.offscreenPageLimit =
            Math.max(1, pagerAdapter.count - 1)
        requireView().findViewById<FlowPager>(R.id.imagePager)?.adapter =
            TutorialImagePagerAdapter(fragmentManager)
    }

    /**
     * The next index is compared with each adapter's count. For example, on the last of five pages
     * nextIndex is 5: completeTutorial is called and the image pager is left where it is. A
     * missing adapter counts as zero pages, which also ends the tutorial.
     */
    fun onButtonPress() {
        val pager = view?.findViewById<RtlViewPager>(R.id.pager)
        if (pager != null) {
            val nextIndex = pager.currentItem + 1
            if (nextIndex < (pager.adapter?.count ?: 0)) {
                pager.setCurrentItem(nextIndex, true)
            } else {
                getMainActivity()?.completeTutorial()
            }
            // The image pager is only moved when the index is inside its own adapter, even after
            // the tutorial has been completed above.
            val imagePager = view?.findViewById<FlowPager>(R.id.imagePager)
            if (imagePager != null) {
                if (nextIndex < (imagePager.adapter?.count ?: 0)) {
                    imagePager.setCurrentItem(nextIndex, true)
                }
            }
        }
    }

    /**
     * The parcel holds only isFirstPage, so the Parcel constructor and writeToParcel must read and
     * write the same single boolean in the same order.
     */
    data class BackStackEntry(val isFirstPage: Boolean) : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))

        /**
         * Only the first tutorial screen appears without sliding in.
         */
        override val slideOnEnter: Boolean
            get() = !isFirstPage

        /**
         * The blue gradient is dropped only in mobile landscape, and only when this is not the
         * first page.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) =
            !mainActivity.resources.isMobileLandscape || isFirstPage

        /**
         * Both head sizes are zero, which matches the NoneHeadFragment returned by
         * headFragmentClass.
         */
        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ) = 0

        override fun headWidth(
            mainActivity: MainActivity,
            contentAreaWidth: Int,
            startInset: Int,
            endInset: Int
        ) = 0

        /**
         * The navigation class follows orientation and isFirstPage. In mobile landscape the first
         * page has no navigation bar and later pages get a back-only bar. Otherwise the first page
         * gets the logo-and-skip bar and later pages get back and close buttons.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> when (isFirstPage) {
                    true -> NoneNavigationFragment::class.java
                    false -> LandscapeBackNavigationFragment::class.java
                }

                else -> when (isFirstPage) {
                    true -> FirstPageNavigationFragment::class.java
                    false -> NavigationFragment::class.java
                }
            }
        }


        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return NoneHeadFragment::class.java
        }

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = TutorialFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, isFirstPage)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                // The array is filled with nulls; the caller fills it in.
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

class NavigationFragment : NavigationBaseFragment() {

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
    }

    /**
     * Both buttons are looked up in the current view on every read and are null before the view
     * exists or after it is destroyed.
     */
    override val backButton: View? get() {
        return view?.findViewById<ImageButton>(R.id.navigation_back_button)
    }

    override val closeButton: View? get() {
        return view?.findViewById<ImageButton>(R.id.navigation_close_button)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)
    }

    /**
     * Visibility and transitionViews are set before the base onViewCreated runs, so the base call
     * sees them already in place. Divider, back or close views missing from the layout are left
     * out of the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        backButton?.visibility = View.VISIBLE
        closeButton?.visibility = View.VISIBLE

        transitionViews =
            listOfNotNull(
                backButton,
                closeButton,
                view.findViewById<View>(R.id.navigation_divider)
            )

        super.onViewCreated(view, savedInstanceState)
    }


}

    /**
     * Used for the first tutorial screen outside mobile landscape. It shows the logo and a skip
     * button on the same navigation layout as NavigationFragment.
     */
    class FirstPageNavigationFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(R.id.navigation_logo)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View? {
            return inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            view.findViewById<ImageView>(R.id.navigation_logo)?.visibility = View.VISIBLE
            view.findViewById<Button>(R.id.skip_button)?.visibility = View.VISIBLE
            // This does the same as the toolbar skip button in TutorialFragment: it logs the Intro
            // click Skip event and then calls completeTutorial.
            view.findViewById<Button>(R.id.skip_button)?.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")
                getMainActivity()?.completeTutorial()
            }

            transitionViews = listOfNotNull(
                view.findViewById<ImageView>(R.id.navigation_logo),
                view.findViewById<Button>(R.id.skip_button),
                view.findViewById<View>(R.id.navigation_divider)
            )

            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Each view starts fully transparent and fades to opaque once it has been laid out. With a
         * 300 ms delay and a 300 ms linear fade, it is fully visible 600 ms after layout. Views
         * missing from the layout are skipped.
         */
        override fun animateEntry(contentArea: View) {
            listOfNotNull(
                view?.findViewById<ImageView>(R.id.navigation_logo),
                view?.findViewById<Button>(R.id.skip_button),
                view?.findViewById<View>(R.id.navigation_divider)).forEach { entryView ->
                entryView.alpha = 0f
                entryView.afterLaidOut {
                    // Layout can finish after the fragment is removed, so no animation starts once
                    // the fragment is no longer added.
                    if (!isAdded) return@afterLaidOut
                    entryView.animate()
                        .alpha(1f)
                        .setStartDelay(300)
                        .setDuration(300)
                        .setInterpolator(linear)
                        .start()
                }
            }
        }
    }

}
