/*
 * Profile action forwarding to the activity's onboarding check, with the fixed skip-intro flag and
 * whether in-game friends exist at call time.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile

class OnboardingProfileAction(private val skipOnboardingIntro: Boolean) : (MainActivity, IdProfile) -> Unit {

    override fun invoke(activity: MainActivity, profile: IdProfile) {
        activity.showOnboardingIfNeeded(profile, skipOnboardingIntro, SupercellId.getIngameFriends().isNotEmpty())
    }
}
