package com.sellerex.id.util

import android.content.SharedPreferences
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * A null date removes the key, so getDate then returns null.
 */
fun SharedPreferences.Editor.putDate(key: String, date: Date?) = date?.let { putLong(key, it.time) } ?: remove(key)

/**
 * The contains check returns null for a missing key rather than a date at epoch 0.
 */
fun SharedPreferences.getDate(key: String): Date? = if (contains(key)) Date(getLong(key, 0)) else null

@Suppress("UNCHECKED_CAST")
fun <T : IdNotification.VisibleNotification> T.loadAssets(): Deferred<T?> = when  {
    (this is IdNotification.VisibleNotification.Promotion) ->
        thenAsync(NetworkUtil.getJson(dataJsonUrl)) { json ->
            withData(json)?.let { p ->
                // Get all remote assets we need for Promotion.
                val fonts = setOfNotNull(p.messageStyle?.fontUrl,
                        p.openButtonStyle?.fontUrl,
                        p.dismissButtonStyle?.fontUrl).map {
                    // setOfNotNull drops absent URLs and fetches a URL shared by several styles
                    // only once. A failed load yields null instead of a failure.
                    mapFail(NetworkUtil.getTypeface(it)) { null }
                }
                val ninePatches = setOfNotNull(p.backgroundUrl,
                        p.openButtonBackgroundUrl,
                        p.dismissButtonBackgroundUrl).map {
                    mapFail(NetworkUtil.getNinePatchBitmap(it)) { null }
                }
                val images = setOfNotNull(p.iconUrl, p.backgroundIconUrl).map {
                    mapFail(NetworkUtil.getBitmap(it)) { null }
                }
                // Resolves to the promotion with its data. If withData gave null, the result is
                // null instead.
                then(all(fonts + ninePatches + images)) { p as T }
            } ?: CompletableDeferred(null)
        }

    (this is IdNotification.VisibleNotification.PurchasesReceived) -> {
        SupercellId.preload()
        listOfNotNull(
                product?.imageURL?.let { NetworkUtil.getBitmap(it) }?.let { mapFail(it) { null }},
                product?.backgroundImageURL?.let { NetworkUtil.getBitmap(it) }?.let { mapFail(it) { null }},
                product?.logoImageURL?.let { NetworkUtil.getBitmap(it) }?.let { mapFail(it) { null }})
        .let {
            // Resolves to the notification itself whatever the image results were.
            then(nullAfter(all(it), 2000)) { this@loadAssets }
        }
    }

    else -> {
        SupercellId.preload()
        CompletableDeferred(this)
    }
}
