package com.sellerex.id.ui.tutorial

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment

internal fun MainActivity.completeTutorial() {
    SupercellId.setTutorialComplete()
    // Replaces the stack only when the tutorial is the sole entry and no account is active;
    // otherwise it just goes back.
    if (backStackSize == 1 && SupercellId.sharedServices.currentAccount == null) {
        if (SupercellId.sharedServices.sharedAccounts.isNotEmpty()) {
            resetTo(ProfileSelectorFragment.BackStackEntry())
        } else {
            resetTo(AuthenticationFragment.BackStackEntry())
        }
    } else {
        backAction()
    }
}
