/*
 * Final page of the email-change flow: it reports a view to analytics when its tab is selected.
 * Its positive button switches the app to the profile state through the main activity. If no main
 * activity is found, the tap does nothing.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity

class ChangeEmailCompletePageFragment : ChangeEmailFlowPageFragment() {
    /**
     * Reports the same progress value, 2, as the confirm page.
     */
    override val headProgress: Int?
        get() = 2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_complete_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.positive_button).setOnClickListener {
            // The positive button is looked up in the activity's view tree and disabled before the
            // state change, so a repeated tap cannot start the transition again.
            getMainActivity()?.let { mainActivity ->
                mainActivity.findViewById<Button>(R.id.positive_button).isEnabled = false
                SupercellId.enterProfileState(mainActivity)
            }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Change Email Progress Step Complete")
    }
}
