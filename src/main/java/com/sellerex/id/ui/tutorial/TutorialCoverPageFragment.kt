/*
 * Shows the tutorial's first, static page, which only inflates its layout and keeps an analytics
 * label in its arguments for the base class.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R

internal class TutorialCoverPageFragment : TutorialPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial_cover_page, container, false)
    }

    companion object {

        @JvmStatic
        fun newInstance(analyticsLabel: String): TutorialCoverPageFragment {
            return TutorialCoverPageFragment().also {
                // Only the label is stored, so this page's layout must still contain the button
                // that TutorialPageFragment looks up.
                val fragmentArguments = it.arguments ?: Bundle()
                fragmentArguments.putString(ANALYTICS_LABEL, analyticsLabel)
                it.arguments = fragmentArguments
            }
        }
    }
}
