package com.sellerex.id.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat

/**
 * The activity root. It keeps the last system window insets it was given and passes them to its
 * listeners, again whenever a view it watches through layoutChangeListener is laid out anew.
 */
class RootFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnSystemWindowInsetsChangedListener {
        fun onSystemWindowInsetsChanged(insets: Rect)
    }

    val systemWindowInsets = Rect()

    private val listeners = LinkedHashSet<OnSystemWindowInsetsChangedListener>()

    val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        dispatchSystemWindowInsetsChanged()
    }

    init {
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            systemWindowInsets.set(
                insets.systemWindowInsetLeft,
                insets.systemWindowInsetTop,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
            dispatchSystemWindowInsetsChanged()
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }

    /**
     * A listener added while the root is attached gets the current insets at once.
     */
    fun addOnSystemWindowInsetsChangedListener(listener: OnSystemWindowInsetsChangedListener) {
        if (listeners.add(listener) && ViewCompat.isAttachedToWindow(this)) {
            listener.onSystemWindowInsetsChanged(systemWindowInsets)
        }
    }

    fun removeOnSystemWindowInsetsChangedListener(listener: OnSystemWindowInsetsChangedListener) {
        listeners.remove(listener)
    }

    // A copy, so listeners may add or remove themselves while being called.
    private fun dispatchSystemWindowInsetsChanged() {
        for (listener in listeners.toList()) {
            listener.onSystemWindowInsetsChanged(systemWindowInsets)
        }
    }
}
