/*
 * Click callback that ignores the given dialog and asks the fragment's main activity, if present,
 * to go back.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.getMainActivity

class PublicProfileBackAction(private val fragment: PublicProfileFragment): Function1<BaseDialogFragment, Unit> {
    override fun invoke(it: BaseDialogFragment) { getMainActivity(fragment)?.backAction() }
}
