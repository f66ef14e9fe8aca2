/*
 * Holds one shop product's game, localised title and description and three image URLs, built
 * either from a JSON object or from a protocol message. The JSON path reads the game from
 * "application" and fills both maps through getLocalisationsMap, while the message path takes the
 * message's own maps as they are.
 */
package com.sellerex.id.model

import org.json.JSONObject
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopProduct as ProtoIdShopProduct

data class IdShopProduct(
	val game: String,
	val title: Map<String, String>, // localisation key to localised title
	val description: Map<String, String>, // localisation key to localised description
	val imageURL: String,
	val backgroundImageURL: String,
	val logoImageURL: String,
) {
	internal constructor(jsonObject: JSONObject) : this(
		jsonObject.getString("application"),
		jsonObject.getLocalisationsMap("title"),
		jsonObject.getLocalisationsMap("description"),
		jsonObject.getString("imageURL"),
		jsonObject.getString("backgroundImageURL"),
		jsonObject.getString("logoImageURL"),
	)

	/**
	 * An empty string counts as missing and throws NullPointerException, but an empty title or
	 * description map is accepted.
	 */
	internal constructor(message: ProtoIdShopProduct) : this(
		game = message.application.takeIf { it.isNotEmpty() } ?: throw NullPointerException(),
		title = message.getTitleMap(),
		description = message.getDescriptionMap(),
		imageURL = message.imageUrl.takeIf { it.isNotEmpty() } ?: throw NullPointerException(),
		backgroundImageURL = message.backgroundImageUrl.takeIf { it.isNotEmpty() } ?: throw NullPointerException(),
		logoImageURL = message.logoImageUrl.takeIf { it.isNotEmpty() } ?: throw NullPointerException(),
	)

	/**
	 * Each text shows the "en" entry if there is one, else the first value, else null.
	 */
	override fun toString(): String =
		"IdShopProduct(game=$game title=${title["en"] ?: title.values.firstOrNull()}, description=${description["en"] ?: description.values.firstOrNull()})"
}
