/*
 * Orders FriendRow values by their name, handing both names, which may be null, to
 * emptyStringsLast.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.util.emptyStringsLast

internal object FriendRowNameComparator: Comparator<OnboardingInviteFriendsPageFragment.FriendRow> {
    override fun compare(o1: OnboardingInviteFriendsPageFragment.FriendRow, o2: OnboardingInviteFriendsPageFragment.FriendRow): Int {
        return emptyStringsLast(o1.name, o2.name)
    }
}
