/*
 * Navigation bar with no buttons and no transition views; its fades change no view's alpha, and
 * its shared set is empty.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

class NoneNavigationFragment : NavigationBaseFragment() {

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = inflater.inflate(R.layout.fragment_navigation_none, container, false)

	companion object {
		@JvmField
		val sharedElements: Set<Int> = emptySet()
	}
}
