/*
 * Wraps a tab pager adapter as a function from tab index to that tab's title key, possibly null.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.util.SubPageTabPagerAdapter

internal class PublicProfileTitleKeyFunction(
    private val adapter: SubPageTabPagerAdapter
): Function1<Int, String?> {
    override fun invoke(index: Int) = adapter.getTitleKey(index)
}
