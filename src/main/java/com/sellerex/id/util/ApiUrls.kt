/*
 * Picks one of two fixed sets of service endpoints, production or test, from the single flag
 * passed to the constructor. Each URL is a read-only property assigned once in the init block, so
 * an instance never switches environments and a new instance is needed for the other set. Because
 * this is a data class, only the flag takes part in equals, hashCode and copy.
 */
package com.sellerex.id.util

data class ApiUrls(val productionScidEnabled: Boolean) {

    val ingameAccountApiUrl: String
    val ingameSettingsApiUrl: String
    val eventApiUrl: String
    val socialApiUrl: String
    val presenceApiUrl: String
    val inventoryApiUrl: String
    val accountApiUrl: String
    val assetsUrl: String
    val webSocketUrl: String

    init {
        // Each branch must assign all nine properties, since they are vals without initializers
        // and the compiler rejects a branch that misses one.
        if (this.productionScidEnabled) {
            this.ingameAccountApiUrl = "https://prod.example/api/ingame/account"
            this.ingameSettingsApiUrl = "https://prod.example/api/ingame/account"
            this.eventApiUrl = "https://prod.example/api/event"
            this.socialApiUrl = "https://prod.example/api/social"
            this.presenceApiUrl = "https://prod.example/api/presence"
            this.inventoryApiUrl = "https://prod.example/api/inventory"
            this.accountApiUrl = "https://prod.example/api/account"
            this.assetsUrl = "https://cdn.prod.example/assets"
            this.webSocketUrl = "wss://prod.example/ws"
        } else {
            this.ingameAccountApiUrl = "https://test.example/api/ingame/account"
            this.ingameSettingsApiUrl = "https://test.example/api/ingame/account"
            this.eventApiUrl = "https://test.example/api/event"
            this.socialApiUrl = "https://test.example/api/social"
            this.presenceApiUrl = "https://test.example/api/presence"
            this.inventoryApiUrl = "https://test.example/api/inventory"
            this.accountApiUrl = "https://test.example/api/account"
            this.assetsUrl = "https://cdn.test.example/assets"
            this.webSocketUrl = "wss://test.example/ws"
        }
    }
}
