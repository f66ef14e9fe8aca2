/*
 * Sets the recycler view's original top padding, saving the layout manager's state before the
 * change and restoring it afterwards.
 */
package com.sellerex.id.ui.onboarding

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.util.originalPaddingTop

internal class StickyHeaderRestorer(private val recyclerView: RecyclerView, private val paddingTop: Int): Runnable {
    override fun run() {
        // Keep the scroll position across the padding change
        val layoutState = recyclerView.layoutManager?.onSaveInstanceState()
        recyclerView.originalPaddingTop = paddingTop
        recyclerView.layoutManager?.onRestoreInstanceState(layoutState)
    }
}
