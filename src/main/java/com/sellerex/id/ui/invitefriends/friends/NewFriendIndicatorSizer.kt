package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.RowAdapter

/**
 * Updates the size of the new friend indicator based on the friend image view.
 */
class NewFriendIndicatorSizer(
    private val holder: RowAdapter.RowViewHolder
) : (View) -> Unit {
    /**
     * Both views are looked up from the holder's container, not from the passed view.
     */
    override fun invoke(view: View) {
        IndicatorUtil.updateSize(
                holder.containerView.findViewById<ImageView>(R.id.newFriendIndicator),
                holder.containerView.findViewById<ShapeableImageView>(R.id.friendImageView)
        )
    }
}
