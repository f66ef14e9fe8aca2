package com.sellerex.id.ui.invitefriends.friends

/**
 * Maps every app account in the list to the provided exception.
 */
internal class FailedAcceptRequestsFallback(private val requestReceived: List<FriendRow>) :
    (Exception) -> Map<String, Exception> {

    override operator fun invoke(error: Exception): Map<String, Exception> {
        // An empty list gives an empty map. Duplicate app accounts collapse into one key.
        return requestReceived.associate {
            it.appAccount to error
        }
    }
}
