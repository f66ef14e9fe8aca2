/*
 * Tracks the system window insets for the invite-friends page through a weak fragment reference,
 * so a destroyed fragment is ignored. The first call, and any later change to the left or right
 * inset, posts a StickyHeaderInsetsRunnable on the header. Posting lets the header recompute after
 * the views have taken the new insets. The runnable reads background from this updater.
 * Vertical-only changes are only recorded in lastInsets.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.InsetUpdater
import java.lang.ref.WeakReference

internal class StickyHeaderInsetUpdater(private val weakSelf: WeakReference<OnboardingInviteFriendsPageFragment>,
                               val background: StickyHeaderBackgroundDrawable): InsetUpdater() {
    /**
     * Null until the first call, so the first insets always trigger an update.
     */
    private var lastInsets: Rect? = null
    override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
        weakSelf.get()?.let { fragment ->
            val lastInsetsLocal = lastInsets
            // Only horizontal inset changes require re-laying out the sticky header.
            if (lastInsetsLocal == null || lastInsetsLocal.left != systemWindowInsets.left || lastInsetsLocal.right != systemWindowInsets.right) {
                // A missing header view returns from the whole method, so lastInsets stays
                // unchanged and the next call tries again.
                val header = fragment.view!!.findViewById<View>(R.id.sticky_header_container) ?: return
                val selectAllBackground = fragment.view!!.findViewById<View>(R.id.friends_header_container) ?: return
                val endGuide = fragment.view!!.findViewById<FrameLayout>(R.id.end_system_inset_guide)
                header.post(StickyHeaderInsetsRunnable(fragment = fragment, header = header, selectAllBackground = selectAllBackground, endGuide = endGuide,
                        updater = this, systemWindowInsets = systemWindowInsets))

            }
            lastInsets = systemWindowInsets
        }
    }
}
