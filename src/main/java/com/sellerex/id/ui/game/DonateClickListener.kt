/*
 * Opens the donate screen for the adapter's game system by pushing a back stack entry; nothing
 * happens without a main activity.
 */
package com.sellerex.id.ui.game

import android.view.View

import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.game.donate.DonateFragment

internal class DonateClickListener(private val bind: BindDonateVisibilityAction) : View.OnClickListener {
    override fun onClick(v: View) {
        bind.adapter.fragment.getMainActivity()?.push(DonateFragment.BackStackEntry(bind.adapter.game.system))
    }

}
