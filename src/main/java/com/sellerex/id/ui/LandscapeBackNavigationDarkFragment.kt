/*
 * Shows a single back button for landscape navigation, tinted white in every case. onViewCreated
 * registers the button as a transition view and tints it before handing over to the base class.
 * animateEntry and animateExit then spring the button in and shrink it away, and the companion set
 * exposes the button's id for shared-element use.
 */
package com.sellerex.id.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOutVeryStrong
import com.sellerex.id.util.springEntry

class LandscapeBackNavigationDarkFragment : NavigationBaseFragment() {
    /**
     * Looked up through requireView on every read, so reading it before a view exists or after the
     * view is destroyed throws IllegalStateException.
     */
    override val backButton: ImageButton?
        get() = requireView().findViewById(R.id.navigation_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_landscape_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTransitionViews(listOfNotNull(backButton))

        backButton?.apply {
            val buttonColor = ContextCompat.getColor(view.context, R.color.white)
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(buttonColor)
            )
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateEntry(view: View) {
        backButton?.springEntry(if (isMobileLandscape(resources)) 500 else 300)
    }

    override fun animateExit(view: View) {
        // Opacity and both scales reach zero together over 300 ms, which leaves the button
        // invisible.
        backButton?.animate()?.apply {
            this.alpha(0f)
            this.scaleX(0f)
            this.scaleY(0f)
            this.duration = 300
            this.interpolator = bezierEaseOutVeryStrong
        }?.start()
    }

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button)
    }
}
