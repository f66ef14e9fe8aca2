/*
 * Keeps badge counters as Storage state, and each setter wraps one private Action that derives the
 * next NotificationBadgeData from the current one. The Set actions build a fresh state when none
 * exists and fill the other fields with false or zero. AddReceivedInvites returns null in that
 * case rather than a state built from the delta.
 */
package com.sellerex.id.util.storage

internal class NotificationBadgeStorage : Storage<NotificationBadgeData>() {

    fun setNeedsOnboardingTo(value: Boolean) {
        action(Action.SetNeedsOnboardingTo(value))
    }

    fun setReceivedInvitesTo(count: Int) {
        action(Action.SetReceivedInvitesTo(count))
    }

    fun addReceivedInvites(delta: Int) {
        action(Action.AddReceivedInvites(delta))
    }

    fun setReceivedDonationsTo(count: Int) {
        action(Action.SetReceivedDonationsTo(count))
    }

    private sealed class Action : Actionable<NotificationBadgeData> {

        data class SetNeedsOnboardingTo(val value: Boolean) : Action() {

            override fun invoke(currentState: NotificationBadgeData?): NotificationBadgeData {
                // With no prior state, SetNeedsOnboardingTo(true) gives (true, 0, 0).
                return currentState?.copy(
                    needsOnboarding = value
                ) ?: NotificationBadgeData(value, 0, 0)
            }
        }

        data class SetReceivedInvitesTo(val count: Int) : Action() {

            override fun invoke(currentState: NotificationBadgeData?): NotificationBadgeData {
                return currentState?.copy(
                    receivedInvites = count
                ) ?: NotificationBadgeData(false, count, 0)
            }
        }

        data class AddReceivedInvites(val delta: Int) : Action() {

            override fun invoke(currentState: NotificationBadgeData?): NotificationBadgeData? {
                // Adds to the stored value, so 2 invites plus a delta of 3 gives 5, and a negative
                // delta lowers it.
                return currentState?.copy(
                    receivedInvites = currentState.receivedInvites + delta
                )
            }
        }

        data class SetReceivedDonationsTo(val count: Int) : Action() {

            override fun invoke(currentState: NotificationBadgeData?): NotificationBadgeData {
                return currentState?.copy(
                    receivedDonations = count
                ) ?: NotificationBadgeData(false, 0, count)
            }
        }

    }

}
