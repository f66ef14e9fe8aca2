/*
 * Keeps an inset listener registered on the root layout of the view it is attached to, registering
 * on attach, then unregistering and clearing currentRoot on detach.
 */
package com.sellerex.id.util

import android.view.View
import com.sellerex.id.view.RootFrameLayout

abstract class InsetUpdater : RootFrameLayout.OnSystemWindowInsetsChangedListener, View.OnAttachStateChangeListener {

    var currentRoot: RootFrameLayout? = null
        private set

    override fun onViewDetachedFromWindow(v: View) {
        currentRoot?.removeOnSystemWindowInsetsChangedListener(this)
        currentRoot = null
    }

    override fun onViewAttachedToWindow(v: View) {
        currentRoot = v.getRootLayout()
        currentRoot?.addOnSystemWindowInsetsChangedListener(this)
    }

}
