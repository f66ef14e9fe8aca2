/*
 * Converts each connected system in IdInfo into an IdConnectedGame and hands the array to the
 * delegate if the account is unchanged.
 */
package com.sellerex.id

import com.sellerex.id.model.IdInfo

internal class SupercellIdRequestConnectedGamesSuccess(
    private val scidToken: String
) : (IdInfo) -> Unit {
    override fun invoke(result: IdInfo) {
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.connectedGames(result.connectedSystems.map { IdConnectedGame(it) }.toTypedArray())
        }
    }
}
