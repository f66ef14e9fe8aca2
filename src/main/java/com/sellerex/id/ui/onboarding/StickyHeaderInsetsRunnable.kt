/*
 * Recomputes the sticky header outside a scroll event, using the friend list's estimated scroll
 * position as the offset and a dy of zero. In landscape expanded mode, that makes the desired
 * offset equal the current translation, so the header keeps its place. The drawable comes from the
 * owning StickyHeaderInsetUpdater.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.estimatedScrollY

internal class StickyHeaderInsetsRunnable(private val fragment: OnboardingInviteFriendsPageFragment,
                                         private val header: View,
                                         private val selectAllBackground: View,
                                         private val endGuide: FrameLayout, private val updater: StickyHeaderInsetUpdater,
                                         private val systemWindowInsets: Rect?) : Runnable {
    override fun run() {
        fragment.updateStickyHeader(scrollView = header, backgroundContainer = selectAllBackground,
                endSystemInsetGuide = endGuide, backgroundDrawable = updater.background,
                baseOffset = fragment.view!!
                        .findViewById<RecyclerView>(R.id.friends_list).estimatedScrollY(0), dy = 0)
    }
}
