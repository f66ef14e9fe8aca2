/*
 * Supplies a ViewPager with one fragment per tab, keeping pages tied to their fragment class.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

internal class TabPagerAdapter(fm: FragmentManager, tabs: List<TabData>) : FragmentPagerAdapter(fm) {
    var tabs: List<TabData> = tabs
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = tabs.count()

    override fun getItem(position: Int): Fragment = tabs[position].fragmentClass.newInstance()

    override fun getItemId(position: Int): Long = tabs[position].fragmentClass.hashCode().toLong()

    /**
     * After tabs change, a page moves to the index of its fragment's class; for [A, B] replaced by
     * [B], B's page goes to 0 and A's page gets POSITION_NONE and is removed.
     */
    override fun getItemPosition(obj: Any): Int {
        val c = obj::class.java
        return tabs.indexOfFirst { it.fragmentClass == c }.let { if (it > -1) it else PagerAdapter.POSITION_NONE }
    }
}
