/*
 * Supplies a ViewPager with one fragment per tab, titled by looking up each tab's titleKey in the
 * shared local assets. Assigning tabs makes the pager reload, and when the pager makes a page
 * primary, that page's fragment view goes to selectedListener.
 */
package com.sellerex.id.util

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sellerex.id.SupercellId

internal class SubPageTabPagerAdapter(
        fm: FragmentManager,
        tabs: List<SubPageTabData>,
        val selectedListener: (View?) -> Unit
) : FragmentPagerAdapter(fm) {
    private var currentView: View? = null

    var tabs: List<SubPageTabData> = tabs
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = tabs.count()

    override fun getItem(position: Int): Fragment = tabs[position].fragmentClass.newInstance()

    override fun getPageTitle(position: Int): CharSequence? = SupercellId.sharedServices.localAssets.instantString(tabs[position].titleKey)

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        // The view is null when obj is not a Fragment or has no view yet; comparing with the last
        // view stops repeated primary calls from firing the listener twice.
        val currentView = (obj as? Fragment)?.view
        if (currentView != this.currentView) {
            this.currentView = currentView
            selectedListener.invoke(currentView)
        }
    }

    fun getTitleKey(position: Int): String? = tabs.getOrNull(position)?.titleKey
}
