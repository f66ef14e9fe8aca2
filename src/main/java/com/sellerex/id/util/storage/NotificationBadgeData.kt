/*
 * Value type for badge state, where invites and donations add up to the count and onboarding alone
 * marks it important.
 */
package com.sellerex.id.util.storage

internal data class NotificationBadgeData(val needsOnboarding: Boolean,
                                          val receivedInvites: Int,
                                          val receivedDonations: Int) {
    val important
        get() = needsOnboarding

    /**
     * Onboarding is not counted, so 2 invites and 3 donations give 5.
     */
    val count
        get() = receivedInvites + receivedDonations
}
