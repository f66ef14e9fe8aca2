/*
 * Reads a nested JSON object of localised strings into a map keyed by normalised language code.
 */
package com.sellerex.id.model

import org.json.JSONObject
import java.util.Locale

internal fun JSONObject.getLocalisationsMap(key: String): Map<String, String> =
	getJSONObject(key).keys().asSequence().associateTo(mutableMapOf()) {
		// Lowercasing comes first, so "CHT" becomes "cnt"; keys that collide after this keep the
		// later value.
		it.lowercase(Locale.ENGLISH).let { language ->
			when (language) {
				"ch" -> "cn"
				"cht" -> "cnt"
				else -> language
			}
		} to getJSONObject(key).getString(it)
	}
