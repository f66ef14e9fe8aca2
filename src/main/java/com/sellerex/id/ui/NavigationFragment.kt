/*
 * Navigation bar whose only transition view, and only shared element, is the close button. The
 * button therefore stays opaque on the lower bar while the top bar fades, and it gets a spring
 * entry on ENTER transitions.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.springEntry

class NavigationFragment : NavigationBaseFragment() {

	override val closeButton: View?
		get() = view!!.findViewById<ImageButton>(R.id.navigation_close_button)

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = inflater.inflate(R.layout.fragment_navigation, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Set before super.onViewCreated, which wires the same close button's click.
		transitionViews = listOfNotNull(
			closeButton
		)
		super.onViewCreated(view, savedInstanceState)
	}

	override fun animateEntry(view: View) {
		// Passes 500L in mobile landscape and 300L otherwise.
		closeButton?.springEntry(if (resources.isMobileLandscape()) 500L else 300L)
	}

	companion object {
		@JvmField
		val sharedElements: Set<Int> = setOf(
			R.id.navigation_close_button
		)
	}
}
