/*
 * Reduces a per-account accept response to its failed entries and re-keys them from social account
 * to the matching row's app account.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class AcceptResponseFailures(private val requestReceived: List<OnboardingInviteFriendsPageFragment.FriendRow>):
        (Map<IdSocialAccount, Either<IdPublicProfile, Exception>>) -> Map<String, Exception> {
    override fun invoke(response: Map<IdSocialAccount, Either<IdPublicProfile, Exception>>): Map<String, Exception> {
        val accounts = hashMapOf<IdSocialAccount, String>()
        requestReceived.forEach { accounts[it.profile.account] = it.appAccount }
        // An entry counts as failed when its Either holds a right-side exception; successful
        // profiles are dropped.
        val fails = response.filterValues { it.right != null }.mapValues { it.value.right!! }
        // Failures whose social account matches no received-request row are skipped by mapNotNull.
        return fails.mapNotNull { accounts.get(it.key)?.to(it.value) }.toMap()
    }
}
