/*
 * Tells the delegate connected games could not be loaded; error details are discarded and replies
 * for an earlier account are ignored.
 */
package com.sellerex.id

internal class SupercellIdRequestConnectedGamesFailure(
    private val scidToken: String
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.connectedGamesFailed()
        }
    }
}
