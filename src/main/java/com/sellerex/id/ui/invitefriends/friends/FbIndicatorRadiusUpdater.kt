/*
 * Function object that ignores the view it is given and passes the row's fbExclamationMark and
 * fbIcon image views, looked up on each call, to IndicatorUtil.updateRadius.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.RowAdapter

class FbIndicatorRadiusUpdater(
    val holder: RowAdapter.RowViewHolder
) : (View) -> Unit {
    override fun invoke(view: View) {
        IndicatorUtil.updateRadius(
                holder.containerView.findViewById<ImageView>(R.id.fbExclamationMark),
                holder.containerView.findViewById<ImageView>(R.id.fbIcon)
        )
    }
}
