/*
 * Pushes a changed friend list to the delegate while the bearer still matches, using the same
 * filter as the profile callback.
 */
package com.sellerex.id

internal class SupercellIdRequestProfileInfoFriends(
    private val token: String
) : (List<IdFriend>) -> Unit {
    override fun invoke(result: List<IdFriend>) {
        if (token == SupercellId.sharedServices.socialApi.bearer) {
            SupercellId.delegate?.friendsChanged(result.filter { it.supercellId != null || it.app == SupercellId.sharedServices.configuration.app }.toTypedArray())
        }
    }
}
