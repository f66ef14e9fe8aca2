/*
 * Creates the root layout's insets listener, which remembers the last insets on the activity and
 * recomputes panel margin and head size when the left or right inset changes.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import com.sellerex.id.view.RootFrameLayout

class SystemWindowInsetsListenerFactory(private val mainActivity: MainActivity) : () -> RootFrameLayout.OnSystemWindowInsetsChangedListener {

    override fun invoke(): RootFrameLayout.OnSystemWindowInsetsChangedListener {
        return object : RootFrameLayout.OnSystemWindowInsetsChangedListener {
            override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
                // Only a change of the horizontal insets after the first call affects margins and head size
                if (mainActivity.lastSystemWindowInsets != null) {
                    if (systemWindowInsets.left != mainActivity.lastSystemWindowInsets?.left || systemWindowInsets.right != mainActivity.lastSystemWindowInsets?.right) {
                        mainActivity.updatePanelMargin()
                        mainActivity.updateHeadSize()
                    }
                }

                // Stored after the check so the next call compares against these; the first call
                // only records them.
                mainActivity.lastSystemWindowInsets = systemWindowInsets
            }
        }
    }
}
