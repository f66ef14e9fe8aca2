/*
 * Final page of the enable-account-protection flow. It shows a completion description and logs a
 * view event when its tab is selected. Its one button leaves the flow through the main activity's
 * back action. It reuses the flow page base class, which supplies headProgress, and reports the
 * same value as the confirm page.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers

internal class EnableAccountProtectionCompletePageFragment : EnableAccountProtectionFlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enable_account_protection_complete_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
        // The description text key is resolved with black as the modifier colour.
        subtitleTextView.setTextKeyWithModifiers("enable_account_protection_complete_description",
            ResourcesCompat.getColor(resources, R.color.black, null))

        val positiveButton = requireView().findViewById<Button>(R.id.positive_button)
        positiveButton.setOnClickListener {
            // If the fragment has no main activity, the click does nothing. Otherwise the button
            // is disabled before backAction, so a repeated tap cannot trigger the back action
            // again.
            getMainActivity()?.let { activity ->
                val positiveButton = activity.findViewById<Button>(R.id.positive_button)
                positiveButton.isEnabled = false
                getMainActivity()?.backAction()
            }
        }
    }

    override val headProgress = 2

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step Complete")
    }
}
