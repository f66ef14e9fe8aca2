/*
 * Tells a pager page when it becomes the selected tab, meaning it is both resumed and visible to
 * the user. onResume and setUserVisibleHint each re-evaluate isTabSelected, and the setter calls
 * onTabSelected only on a change from false to true. The flag is saved and restored across
 * recreation.
 */
package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

abstract class ViewPagerPageFragment : Fragment() {

    /**
     * Null means not yet known, so an assignment made while it is null never fires onTabSelected.
     */
    private var tabSelected: Boolean? = null
        set(value) {
            // Notify only on a known transition from unselected to selected
            val selected = field != null && value != null && value != field && value
            field = value
            if (selected)
                onTabSelected()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For example, if false is restored and the page then resumes while visible, false becomes
        // true and the hook fires once.
        tabSelected = savedInstanceState?.getBoolean(TAB_SELECTED, false) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved while the flag is still null.
        tabSelected?.also { outState.putBoolean(TAB_SELECTED, it) }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        updateTabSelected()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateTabSelected()
    }

    fun updateTabSelected() {
        tabSelected = isTabSelected()
    }

    protected open fun isTabSelected(): Boolean = isResumed && userVisibleHint

    protected open fun onTabSelected() {}

    companion object {
        private const val TAB_SELECTED = "tabSelected"
    }
}
