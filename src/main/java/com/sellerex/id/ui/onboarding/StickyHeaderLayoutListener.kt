/*
 * Runs on each layout change of the view it is attached to and computes a target top padding for
 * the friend list: the select-all background's bottom plus verticalSpacing. Example: bottom 180
 * and spacing 16 give 196. It compares this with originalPaddingTop and, when they differ, posts a
 * StickyHeaderRestorer with the target. Posting moves the padding change out of the running layout
 * pass.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.originalPaddingTop

// Keeps the friend list's top padding just below the select-all header.
internal class StickyHeaderLayoutListener(private val selectAllBackground: View,
                                         private val verticalSpacing: Int,
                                         private val fragment: OnboardingInviteFriendsPageFragment): View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
        oldRight: Int, oldBottom: Int) {
        fragment.view!!.findViewById<RecyclerView>(R.id.friends_list)?.let { friendRecycler ->
            val targetPaddingTop = selectAllBackground.bottom + verticalSpacing
            if (targetPaddingTop != friendRecycler.originalPaddingTop) {
                friendRecycler.post(StickyHeaderRestorer(recyclerView = friendRecycler,
                        paddingTop = targetPaddingTop))
            }
        }
    }
}
