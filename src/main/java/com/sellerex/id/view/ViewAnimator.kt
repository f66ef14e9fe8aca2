package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Shows one of its children at a time.
 */
class ViewAnimator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : android.widget.ViewAnimator(context, attrs) {

    /**
     * A view that is not a child is ignored.
     */
    fun setCurrentView(view: View) {
        val index = indexOfChild(view)
        if (index >= 0) displayedChild = index
    }
}
