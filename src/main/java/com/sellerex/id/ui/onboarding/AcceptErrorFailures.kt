/*
 * Maps a single request-wide exception onto every received-request row, keyed by the row's app
 * account.
 */
package com.sellerex.id.ui.onboarding

internal class AcceptErrorFailures(private val requestReceived: List<OnboardingInviteFriendsPageFragment.FriendRow>): (Exception) -> Map<String, Exception> {
    override fun invoke(error: Exception): Map<String, Exception> {
        val accounts = linkedMapOf<String, Exception>()
        // Insertion order follows the list, and rows that share an app account keep one entry.
        requestReceived.forEach { accounts[it.appAccount] = error }
        return accounts
    }
}
