/*
 * Translates between the page positions callers use, in reading order, and the positions the
 * ViewPager superclass lays out. The caller's adapter is kept in pagerAdapter and handed to the
 * superclass inside a MirroredAdapter, while the current item and each page change listener pass
 * through mirror on the way in and out. MirroredAdapter copies the rtl flag when it is built, so
 * onRtlPropertiesChanged must rebuild it whenever the flag flips.
 */
package androidx.viewpager.widget

import android.content.Context
import android.database.DataSetObserver
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * A ViewPager that mirrors its pages in a right-to-left layout: page 0 is the rightmost and the
 * next page comes in from the left. Callers keep using page positions in reading order; the
 * adapter, current item and page change listeners are translated here.
 */
open class RtlViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * False until onRtlPropertiesChanged reports an RTL layout direction.
     */
    private var rtl = false
    private var pagerAdapter: PagerAdapter? = null
    /**
     * Maps each caller listener to its wrapper, so removal can find the object the superclass
     * actually holds.
     */
    private val pageChangeListeners = HashMap<OnPageChangeListener, OnPageChangeListener>()
    /**
     * Forwards the caller adapter's change notices to the wrapper the superclass holds, so the
     * pager reads the count and item positions again through the mirroring.
     */
    private val adapterObserver = object : DataSetObserver() {
        override fun onChanged() {
            super@RtlViewPager.getAdapter()?.notifyDataSetChanged()
        }
    }

    /**
     * Mirroring twice gives back the start, so one function serves both directions: with 4 pages
     * in RTL, 0 becomes 3 and 3 becomes 0.
     */
    private fun mirror(position: Int, count: Int) = if (rtl) count - 1 - position else position

    private fun mirror(position: Int) = mirror(position, pagerAdapter?.count ?: 0)

    override fun getAdapter(): PagerAdapter? = pagerAdapter

    override fun setAdapter(adapter: PagerAdapter?) {
        pagerAdapter?.unregisterDataSetObserver(adapterObserver)
        pagerAdapter = adapter
        adapter?.registerDataSetObserver(adapterObserver)
        super.setAdapter(adapter?.let { MirroredAdapter(it, rtl) })
        // Moves to the caller's page 0, which in RTL is the superclass's last position.
        if (rtl) super.setCurrentItem(mirror(0), false)
    }

    override fun getCurrentItem(): Int = mirror(super.getCurrentItem())

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(mirror(item))
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(mirror(item), smoothScroll)
    }

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        val mirrored = MirroredPageChangeListener(listener)
        pageChangeListeners[listener] = mirrored
        super.addOnPageChangeListener(mirrored)
    }

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        pageChangeListeners.remove(listener)?.let { super.removeOnPageChangeListener(it) }
    }

    /**
     * The layout direction is known only once the pager is attached, so an adapter set before that
     * is wrapped again in the new direction, keeping the current page.
     */
    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        if (isRtl == rtl) return

        // Read with the old mapping before rtl flips, then mirrored with the new one: at caller
        // page 1 of 4, switching to RTL selects superclass position 2.
        val item = currentItem
        rtl = isRtl
        pagerAdapter?.let {
            super.setAdapter(MirroredAdapter(it, rtl))
            super.setCurrentItem(mirror(item), false)
        }
    }

    /**
     * Reverses positions by the wrapped adapter's count at each call, in a direction fixed at
     * construction.
     */
    private class MirroredAdapter(private val adapter: PagerAdapter, private val rtl: Boolean) : PagerAdapter() {

        private fun mirror(position: Int) = if (rtl) adapter.count - 1 - position else position

        override fun getCount() = adapter.count

        override fun isViewFromObject(view: View, `object`: Any) = adapter.isViewFromObject(view, `object`)

        override fun startUpdate(container: ViewGroup) = adapter.startUpdate(container)

        override fun instantiateItem(container: ViewGroup, position: Int) = adapter.instantiateItem(container, mirror(position))

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) =
            adapter.destroyItem(container, mirror(position), `object`)

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) =
            adapter.setPrimaryItem(container, mirror(position), `object`)

        override fun finishUpdate(container: ViewGroup) = adapter.finishUpdate(container)

        /**
         * Negative codes such as POSITION_UNCHANGED and POSITION_NONE are passed on unmirrored.
         */
        override fun getItemPosition(`object`: Any): Int =
            adapter.getItemPosition(`object`).let { if (it < 0) it else mirror(it) }

        override fun getPageTitle(position: Int) = adapter.getPageTitle(mirror(position))

        override fun getPageWidth(position: Int) = adapter.getPageWidth(mirror(position))

        override fun saveState() = adapter.saveState()

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) = adapter.restoreState(state, loader)
    }

    /**
     * In RTL, scrolling from page 3 towards page 2 (offset 0.25) is reported as scrolling from
     * page 1 towards page 2 (offset 0.75) with 4 pages.
     */
    private inner class MirroredPageChangeListener(private val listener: OnPageChangeListener) : OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // At offset 0 the pager rests exactly on mirror(position). Mid-scroll, superclass
            // pages position and position+1 mirror to a pair whose lower caller index is
            // mirror(position)-1, with the fraction and pixels measured from the other side.
            if (!rtl || positionOffset == 0f) {
                listener.onPageScrolled(mirror(position), positionOffset, positionOffsetPixels)
            } else {
                listener.onPageScrolled(mirror(position) - 1, 1 - positionOffset, width - positionOffsetPixels)
            }
        }

        override fun onPageSelected(position: Int) = listener.onPageSelected(mirror(position))

        override fun onPageScrollStateChanged(state: Int) = listener.onPageScrollStateChanged(state)
    }
}
