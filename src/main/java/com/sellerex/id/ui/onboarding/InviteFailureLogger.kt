/*
 * Runs after invites finish: it calls getFriends, merges all per-account failure maps, and logs a
 * warning with the first error found.
 */
package com.sellerex.id.ui.onboarding

import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError

internal object InviteFailureLogger: (OnboardingInviteFriendsPageFragment, List<Map<String, Exception>>) -> Unit {
    override fun invoke(fragment: OnboardingInviteFriendsPageFragment, result: List<Map<String, Exception>>) {
        SupercellId.sharedServices.friends.getFriends()
        val failure = result
            //get flat map of failures: all accounts with error values
            .fold(mutableMapOf(), { acc: MutableMap<String, Exception>, i -> acc.putAll(i); acc })
            //take first error to report
            .values.firstOrNull()

        if (failure != null) {
            Log.w("OnboardingInviteFriendsPageFragment", "Failed to invite in-game friends: ${failure.localizedMessage}")
            NormalizedError.from(failure)
        }
    }
}
