package com.sellerex.id.util

/**
 * Thrown when notifications were disallowed while one was waiting to be shown, so it stays queued.
 */
internal class NotificationsNoMoreAllowedError : Exception("Notifications are no longer allowed")
