package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.storage.ShopData

/**
 * Counts season passes that apply to a game listed in remote configuration; 0 when shopItems.left
 * or its inventory is null.
 */
fun ShopData.countPasses(): Int {
  val gamePasses = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS) ?: emptyList()
  return shopItems.left?.inventory?.count {
    it.type == IdShopItem.Type.SEASON_PASS && it.applications.any { it in gamePasses }
  } ?: 0
}
