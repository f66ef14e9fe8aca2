/*
 * Assigns one creation error to every stranger row, producing a map from each row's app account to
 * that same exception.
 */
package com.sellerex.id.ui.onboarding

internal class CreateErrorFailures(private val strangers: List<OnboardingInviteFriendsPageFragment.FriendRow>): (Exception) -> Map<String, Exception> {
    override fun invoke(error: Exception): Map<String, Exception> {
        val accounts = linkedMapOf<String, Exception>()
        strangers.forEach{ accounts.put(it.appAccount, error) }
        return accounts
    }
}
