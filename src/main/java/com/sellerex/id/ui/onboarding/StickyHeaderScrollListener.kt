/*
 * Sends each scroll of the friend list to updateStickyHeader, with the scroll delta and the list's
 * estimated scroll position as the base offset. The fragment's own inline listener uses
 * computeVerticalScrollOffset instead.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.util.estimatedScrollY

internal class StickyHeaderScrollListener(private val header: View, private val selectAllBackground: View,
                                 private val endGuide: FrameLayout,
                                 private val background: StickyHeaderBackgroundDrawable,
                                 private val fragment: OnboardingInviteFriendsPageFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.updateStickyHeader(scrollView = header, backgroundContainer = selectAllBackground,
                endSystemInsetGuide = endGuide, backgroundDrawable = background,
                baseOffset = recyclerView.estimatedScrollY(0), dy = dy)
    }
}
