/*
 * Keeps the logged-in header's nickname matching the shared profile state. The fragment stays
 * subscribed from attach to detach, and onViewCreated fills the text once from the current state
 * so it does not wait for the next change.
 */
package com.sellerex.id.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.view.WidthAdjustingMultilineTextView

open class LoggedInHeadFragment: BaseFragment() {
    /**
     * Kept in a field so that onNextUi and unsubscribeOnNext receive the same instance. With no
     * view the update is dropped, and a null data, profile or name falls back to the shared email.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { data ->
        view?.findViewById<WidthAdjustingMultilineTextView>(R.id.my_nickname)?.text = (data?.profile?.name)?: SupercellId.sharedServices.email
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_head_logged_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onProfileChange(SupercellId.sharedServices.profile.state)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
    }

    override fun onDetach() {
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        super.onDetach()
    }
}
