/*
 * Last page of the register flow: it shows the done layout, and its OK button is disabled before
 * the app enters the profile state through the main activity. Selecting this page's tab records an
 * analytics view for step 3.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity

class RegisterDonePageFragment: RegisterFlowPageFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_done_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is set by the time onViewCreated runs, since onCreateView returned the inflated
        // layout.
        this.view!!.findViewById<Button>(R.id.okButton).setOnClickListener {

            // disable done button clicking anymore
            getMainActivity(this)?.let {
                // The button is found through the activity's whole view hierarchy, and nothing
                // happens if there is no main activity.
                it.findViewById<Button>(R.id.okButton).isEnabled = false
                SupercellId.enterProfileState(it)
            }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 3")
    }
}
