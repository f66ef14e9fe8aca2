/*
 * Reports a profile error through the main activity's error popup, passing a back action bound to
 * the same fragment; does nothing without an activity.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.ui.getMainActivity

internal object PublicProfileErrorAction: ((PublicProfileFragment, Exception) -> Unit) {
    override fun invoke(fragment: PublicProfileFragment, it: Exception) {
        getMainActivity(fragment)?.showErrorMessagePopup(
            it,
            PublicProfileBackAction(fragment)
        )
    }
}
