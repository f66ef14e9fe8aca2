/*
 * Shows the last page of the young player register flow. OK switches the main activity into the
 * profile state, and selecting the tab records the "Register Progress Step 3" view.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.getMainActivity

internal class YoungPlayerRegisterDonePageFragment: YoungPlayerRegisterFlowPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_done_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            // Without a main activity the tap does nothing. The activity's OK button is disabled
            // before entering the profile state, so a repeated tap cannot run it twice.
            val mainActivity = getMainActivity() ?: return@setOnClickListener
            mainActivity.findViewById<Button>(R.id.okButton).isEnabled = false

            SupercellId.enterProfileState(mainActivity)
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 3")
    }
}
