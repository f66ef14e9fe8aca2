/*
 * After each layout of the observed view, stretches the logo background past that view's padding
 * by giving it negative margins.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.util.getMarginLayoutParams

import kotlin.math.max

internal class LogoMarginListener(private val containerView: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // stretch the logo background over the padding of the laid-out view
        val logoBackground = containerView.findViewById<ImageView>(R.id.logo_background)
        val mp = logoBackground.getMarginLayoutParams() ?: return
        // Each axis uses the larger padding: paddingLeft 16 and paddingRight 24 give -24 for both
        // the left and right margins, so the background stays symmetric.
        val horizontalMargin = -max(v.paddingLeft, v.paddingRight)
        val verticalMargin = -max(v.paddingTop, v.paddingBottom)
        // Layout params are reassigned only when a margin differs, because assigning them requests
        // another layout pass.
        if (mp.leftMargin != horizontalMargin || mp.rightMargin != horizontalMargin || mp.topMargin != verticalMargin || mp.bottomMargin != verticalMargin) {
            mp.leftMargin = horizontalMargin
            mp.rightMargin = horizontalMargin
            mp.topMargin = verticalMargin
            mp.bottomMargin = verticalMargin
            containerView.findViewById<ImageView>(R.id.logo_background).layoutParams = mp
        }
    }
}
