/*
 * Builds IdServices from the held context, the delegate's configuration and the stored current
 * account, with empty strings turned to nulls.
 */
package com.sellerex.id

import com.sellerex.id.util.IdServices

internal object SharedServicesFactory : () -> IdServices {

    override fun invoke(): IdServices {
        // Throws when no context was set or the weakly held one has been garbage collected.
        val context = SupercellId.weakContext?.get() ?: throw IllegalStateException("No context available")
        val config  = SupercellId.delegate?.getConfig() ?: IdConfiguration.NONE
        val account = SupercellId.externalAccountStorage?.currentAccount?.copyWithEmptyStringsAsNulls()
        return IdServices(context, config, account)
    }

}
