/*
 * Runs a multi-page flow in a FlowPager, building each page lazily from the fragments factories
 * and keeping a separate head fragment's titles and progress bar in step with scrolling. The
 * adapter records each instantiated page in a weak map. The page-change listener uses that map to
 * ask the page being scrolled toward for its headProgress, falling back to
 * HeadFragment.getProgress. BackStackEntry sizes and tags the head area for MainActivity.
 * moveToNext advances one page, and onDestroy hides the keyboard.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.dp
import com.sellerex.id.view.FlowPhaseIndicator
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlin.math.sign

abstract class FlowFragment : BaseFragment() {

    /**
     * One factory per page, in page order; getItem calls the factory whenever the adapter needs a
     * fresh instance.
     */
    abstract val fragments: Array<() -> FlowPageFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_flow, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = FlowPagerAdapter(childFragmentManager, fragments)
        requireView().findViewById<FlowPager>(R.id.flowPager).adapter = adapter
        requireView().findViewById<FlowPager>(R.id.flowPager)
                .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        // The offset's sign picks the page whose progress applies: offset 0 uses
                        // the current page, and any positive offset uses position + 1. For
                        // example, at position 1 with offset 0.4, page 2's headProgress is used.
                        // If it is null or not cached, getProgress(1.4) gives round(0.4) = 0. With
                        // no head fragment the result is 0.
                        val progress = (position + positionOffset.sign.toInt())
                                .let(adapter::getCachedFragment)?.headProgress
                                ?: getHeadFragment()?.getProgress(position.toFloat() + positionOffset)
                                ?: 0
                        getHeadFragment()?.setProgress(progress)
                    }

                    override fun onPageSelected(position: Int) {
                        // Gives the page a hook just before it becomes the current item.
                        adapter.getCachedFragment(position)?.onTabWillBecomeSelected()
                    }
                })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        requireView().findViewById<FlowPager>(R.id.flowPager).apply {
            // When showing the first page, reset the head to progress 0. Posting defers the page-0
            // lookup so the adapter has had a chance to instantiate that page.
            if (currentItem == 0) {
                getHeadFragment()?.setProgress(0)
                post { (adapter as? FlowPagerAdapter)?.getCachedFragment(0)?.onTabWillBecomeSelected() }
            }
        }
    }

    override fun onDestroy() {
        hideKeyboardUnless()
        super.onDestroy()
    }

    fun hideKeyboardUnless(predicate: ((View) -> Boolean)? = null) {
        val activity = activity
        val focus = activity?.currentFocus
        // The keyboard is hidden when nothing has focus or the predicate does not return true for
        // the focused view. With a null predicate it is always hidden, provided there is an
        // activity.
        if (focus == null || predicate?.invoke(focus) != true) {
            if (activity != null) {
                hideKeyboard(activity)
            }
        }
    }

    open fun moveToNext() {
        requireView().findViewById<FlowPager>(R.id.flowPager)?.apply { currentItem += 1 }
    }

    /**
     * Searches the fragment manager that hosts this fragment, not the child manager, for a
     * HeadFragment in the R.id.head container; returns null when there is none.
     */
    private fun getHeadFragment() = fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadFragment>()
            ?.firstOrNull()

    private class FlowPagerAdapter(fm: FragmentManager, private val fragments: Array<() -> FlowPageFragment>) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment = fragments[position]()

        // Weak references keep this map from holding destroyed pages alive; get() yields null once
        // a page has been collected.
        private val cachedFragments: MutableMap<Int, WeakReference<FlowPageFragment>> = mutableMapOf()

        // FragmentPagerAdapter also goes through instantiateItem when it reattaches an existing
        // page, so restored pages are re-registered here too.
        override fun instantiateItem(container: ViewGroup, position: Int): Any = super.instantiateItem(container, position).also {
            cachedFragments[position] = WeakReference(it as FlowPageFragment)
        }

        fun getCachedFragment(position: Int): FlowPageFragment? = cachedFragments[position]?.get()
    }

    abstract class BackStackEntry : BackStack.Entry() {
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            // The head takes the height left after 410.dp, clamped to between 70.dp and 20% of the
            // available height. At density 1 with 1000 px available, the margin of 590 is capped
            // to 200. With 450 px it rises to 70. The minimum is checked first, so it wins
            // whenever 20% is below 70.dp.
            val height = (contentAreaHeight - topInset - bottomInset).toFloat()
            val margin = height - 410.dp
            val minimum = 70.dp
            val maximum = height * 0.20F
            return topInset + when {
                margin < minimum -> minimum
                margin > maximum -> maximum
                else -> margin
            }.roundToInt()
        }

        abstract override fun newHeadFragment(mainActivity: MainActivity): BaseFragment

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            // The width left after 380.dp, clamped to 100.dp..180.dp; at density 1, 600 px
            // available gives 220, which is capped to 180.
            val margin = contentAreaWidth - startInset - endInset - 380.dp
            val minimum = 100.dp
            val maximum = 180.dp
            return startInset + when {
                margin < minimum -> minimum
                margin > maximum -> maximum
                else -> margin
            }.roundToInt()
        }

        /**
         * Joins the body tag and the head class with a literal '$', giving each body its own head
         * tag.
         */
        override fun headFragmentTag(mainActivity: MainActivity): String = "${bodyFragmentTag}\$${headFragmentClass(mainActivity)}"

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java
    }

    class HeadFragment : BaseFragment() {
        private var titleViews = listOf<TextView>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.fragment_flow_head, container, false)

            val title0 = arguments?.getString(TITLE0)
            val title1 = arguments?.getString(TITLE1)
            val title2 = arguments?.getString(TITLE2)

            // Without a third title, the middle view is removed. listOfNotNull then keeps only two
            // views, so title1 lands on flowProgressTitle2.
            if (title2 == null) {
                view.findViewById<TextView>(R.id.flowProgressTitle1)?.apply {
                    val parent = parent
                    (parent as? ViewGroup)?.removeView(this)
                }
            }

            titleViews = listOfNotNull(
                    view.findViewById<TextView>(R.id.flowProgressTitle0),
                    view.findViewById<TextView>(R.id.flowProgressTitle1),
                    view.findViewById<TextView>(R.id.flowProgressTitle2)
            )

            val titles = listOf(title0, title1, title2)
            titleViews.forEachIndexed { idx, it ->
                titles.getOrNull(idx)?.let { title -> it.setTextKey(title) }
            }

            return view
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Dropping the views stops the list from holding a destroyed view hierarchy;
            // setProgress then has no titles to dim.
            titleViews = emptyList()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.setOnTouchListener { _, _ ->
                // clear the current focus when the head is touched
                activity?.currentFocus?.clearFocus()
                // Returning false leaves the touch unconsumed so normal handling continues.
                false
            }
        }

        companion object {
            @JvmStatic
            fun newInstance(title0: String, title1: String, title2: String?, clampPosition: Boolean = true) = HeadFragment().apply {
                val arguments = arguments ?: Bundle()
                arguments.putString(TITLE0, title0)
                arguments.putString(TITLE1, title1)
                arguments.putString(TITLE2, title2)
                arguments.putBoolean(CLAMP_POSITION, clampPosition)
                this.arguments = arguments
            }

            private const val TITLE0 = "title0"
            private const val TITLE1 = "title1"
            private const val TITLE2 = "title2"
            private const val CLAMP_POSITION = "clampPosition"
        }

        /**
         * Page 1 maps to progress 0. When clamped, the value is limited to 0..max(titles - 1, 1):
         * with three titles, 3.6 becomes 2.6, which is capped and rounded to 2. Unclamped, page 0
         * gives -1.
         */
        fun getProgress(position: Float): Int = (
                if (arguments?.getBoolean(CLAMP_POSITION) == true) {
                    (position - 1F).coerceIn(0F, (titleViews.size.toFloat() - 1).coerceAtLeast(1F))
                } else {
                    position - 1F
                }
                        ).roundToInt()

        fun setProgress(progress: Int) {
            // count is the number of steps between titles, at least 1. With three titles, progress
            // 1 fills half the bar; with two, it fills the whole bar. Only the title at index
            // progress is fully opaque.
            val count = (titleViews.size.toFloat() - 1).coerceAtLeast(1F).toInt()
            titleViews.forEachIndexed { idx, it ->
                it.alpha = if (progress == idx) 1.0F else 0.5F
            }
            requireView().findViewById<FlowPhaseIndicator>(R.id.flowProgressBar)?.progress = progress / count.toFloat()
        }
    }
}
