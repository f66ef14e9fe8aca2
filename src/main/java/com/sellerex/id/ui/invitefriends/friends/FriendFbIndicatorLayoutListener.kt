/*
 * Layout-change listener that, on each layout change of the view it is attached to, schedules
 * IndicatorUtil.updateRadius for the row's friendFbExclamationMark and friendFbIcon image views.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.RowAdapter

class FriendFbIndicatorLayoutListener(
    private val holder: RowAdapter.RowViewHolder
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
    ) {
        // Posting runs the update as a later message on the view's queue, outside the layout
        // callback itself; the new and old bounds are not used.
        view.post {
            IndicatorUtil.updateRadius(
                    holder.containerView.findViewById<ImageView>(R.id.friendFbExclamationMark),
                    holder.containerView.findViewById<ImageView>(R.id.friendFbIcon)
            )
        }
    }
}
