/*
 * Shows a landscape close button that is tinted black or white once its view has been laid out.
 * onCreateView inflates the close layout, and onViewCreated registers the button for transitions
 * and schedules the tint. animateEntry and animateExit later drive the spring-in and the
 * shrink-out, and the companion set lists the close button's id for shared-element use.
 */
package com.sellerex.id.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOutVeryStrong
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.springEntry

class LandscapeCloseNavigationFragment : NavigationBaseFragment() {
    /**
     * Read through requireView each time, so animateEntry and animateExit must only run while the
     * view exists.
     */
    override val closeButton: ImageButton?
        get() = requireView().findViewById(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_landscape_close, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTransitionViews(listOfNotNull(closeButton))

        view.afterLaidOut {
            // Layout can finish after the fragment is no longer added, and in that case the tint
            // step is skipped.
            if (!isAdded) return@afterLaidOut

            closeButton?.apply {
                // Dark tint in RTL layouts or over a fullscreen panel, light otherwise
                val buttonColor = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL || mainActivity?.currentPanelIsFullscreen == true) {
                    ContextCompat.getColor(view.context, R.color.black)
                } else {
                    ContextCompat.getColor(view.context, R.color.white)
                }
                ImageViewCompat.setImageTintList(
                    this,
                    ColorStateList.valueOf(buttonColor)
                )
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateEntry(view: View) {
        closeButton?.springEntry(if (isMobileLandscape(resources)) 500 else 300)
    }

    override fun animateExit(view: View) {
         closeButton?.animate()?.apply {
            this.alpha(0f)
            this.scaleX(0f)
            this.scaleY(0f)
            this.duration = 300
            this.interpolator = bezierEaseOutVeryStrong
        }?.start()
    }

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_close_button)
    }
}
