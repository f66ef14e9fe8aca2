package com.sellerex.id.ui.invitefriends.friends

/**
 * Maps every app account in the list to the provided exception.
 */
internal class FailedCreateRequestsFallback(private val strangers: List<FriendRow>) :
    (Exception) -> Map<String, Exception> {

    override operator fun invoke(error: Exception): Map<String, Exception> {
        // An empty list gives an empty map. Duplicate app accounts collapse into one key.
        return strangers.associate {
            it.appAccount to error
        }
    }
}
