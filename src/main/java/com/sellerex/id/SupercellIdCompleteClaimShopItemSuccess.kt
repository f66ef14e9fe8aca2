/*
 * Reports a successful claim completion, giving the delegate a null error key for the claimToken.
 */
package com.sellerex.id

internal class SupercellIdCompleteClaimShopItemSuccess(
    private val scidToken: String,
    private val claimToken: String
) : (Boolean) -> Unit {
    /**
     * The Boolean result is not inspected.
     */
    override fun invoke(result: Boolean) {
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.completeClaimShopItemResult(claimToken, null)
        }
    }
}
