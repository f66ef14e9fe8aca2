/*
 * Builds a shop item from either a JSON object or a websocket protocol message, so both sources
 * end up with the same fields. Derived properties read the status variant to expose whether the
 * item can be donated, who it was donated to, its received-donation identity and its claim token.
 * Each gives null when the status is a different variant. The companion parse turns a JSON array
 * into a list, skipping entries that fail.
 */
package com.sellerex.id.model

import android.util.Log
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemType
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItem as WebsocketMessageIdShopItem
import java.text.ParseException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdShopItem(
        val id: String,
        val productId: String,
        val type: Type,
        val applications: List<String>,
        val status: IdShopItemStatus

) {
    /**
     * A missing key or a wrong value type throws JSONException from the getters, so a bad object
     * never yields a partial item.
     */
    constructor(jsonObject: JSONObject) : this(
            id            = jsonObject.getString("id"),
            productId     = jsonObject.getString("productId"),
            type          = Type.parse(jsonObject.getString("type")),
            applications  = jsonObject.getJSONArray("applications").let { array -> (0 until array.length()).mapNotNull { index -> array.getString(index) } },
            status        = IdShopItemStatus.parseJson(jsonObject.getJSONObject("status"))
    )

    /**
     * An empty id or productId throws NullPointerException instead of building an item with a
     * blank identifier.
     */
    constructor(message: WebsocketMessageIdShopItem) : this(
        id              = if(message.id.isNotEmpty()) message.id else throw NullPointerException(),
        productId       = if(message.productId.isNotEmpty()) message.productId else throw NullPointerException(),
        type            = Type.parse(message.type),
        applications    = message.applicationsList.toList(),
        status          = IdShopItemStatus.parse(message.status)
    )

    val canDonate: Boolean get() = status == IdShopItemStatus.Available

    val donatedTo: String? get() = (status as? IdShopItemStatus.DonationSent)?.toScid

    /**
     * Always built, but the timestamp is null unless the status is DonationReceived.
     */
    val receivedDonationId: ReceivedDonationId get() = ReceivedDonationId(
        id,
        (status as? IdShopItemStatus.DonationReceived)?.timestamp
    )

    val claimToken: String? get() = (status as? IdShopItemStatus.ClaimInProgress)?.claimToken

    enum class Type(val value: String) {
        /** Season Pass item in SCID ShopItem protocol */
        SEASON_PASS             ("SEASON_PASS"),

        /** Fallback for unrecognized types */
        UNKNOWN                 (""),

        ;

        companion object {
            /**
             * Matching ignores case using the English locale, so "season_pass" gives SEASON_PASS.
             * Any other text, including an empty string, gives UNKNOWN.
             */
            fun parse(value: String): Type =
                when (value.toUpperCase(Locale.ENGLISH)) {
                    SEASON_PASS.value ->             SEASON_PASS
                    else ->                          UNKNOWN
                }

            /**
             * Every protocol type other than SEASON_PASS maps to UNKNOWN.
             */
            fun parse(value: IdShopItemType): Type =
                when (value) {
                    IdShopItemType.SEASON_PASS ->                       SEASON_PASS
                    else ->                                             UNKNOWN
                }
        }
    }


    companion object {
        fun parse(data: JSONArray): List<IdShopItem> {
            val result: MutableList<IdShopItem> = arrayListOf()

            for (i in 0 until data.length()) {
                // Every exception is logged and turned into null, so one malformed entry is
                // dropped without aborting the rest of the array.
                val item = try {
                    // optJSONObject gives null for entries that are not objects, so those are
                    // skipped without a log line.
                    data.optJSONObject(i)?.let { IdShopItem(it) }
                } catch (e: JSONException) {
                    Log.w("IdShopItem", "JSON Parse error ".plus(e.localizedMessage))
                    null
                } catch (e: ParseException) {
                    Log.w("IdShopItem", "JSON Parse error ".plus(e.localizedMessage))
                    null
                } catch (e: Exception) {
                    Log.w("IdShopItem", "JSON Parse error ".plus(e.localizedMessage))
                    null
                }

                if (item != null) {
                    result.add(item)
                }
            }

            return result
        }
    }
}
