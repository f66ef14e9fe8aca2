/*
 * Picks the failed results from a per-account create response and re-keys them by the matching
 * stranger row's app account.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class CreateResponseFailures(private val strangers: List<OnboardingInviteFriendsPageFragment.FriendRow>):
        (Map<IdSocialAccount, Either<Boolean, Exception>>) -> Map<String, Exception> {
    override fun invoke(response: Map<IdSocialAccount, Either<Boolean, Exception>>): Map<String, Exception> {
        // If two rows share a social account, the later row's app account wins this lookup.
        val accounts = hashMapOf<IdSocialAccount, String>()
        strangers.forEach { accounts[it.profile.account] = it.appAccount }
        val fails = response.filterValues { it.right != null }.mapValues { it.value.right!! }
        return fails.mapNotNull { accounts.get(it.key)?.to(it.value) }.toMap()
    }
}
