/*
 * Downloads resources over HTTPS on the IO dispatcher and turns each response stream into a
 * bitmap, nine-patch bitmap, typeface or JSON object. Every loader goes through getData, which
 * returns a Deferred. The bitmap, nine-patch and typeface loaders are each held in their own
 * PromiseCache keyed by URL, and the clear functions empty those caches. Typeface bytes are first
 * written to the shared temporary asset cache, because the typeface is built from a file.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.TrafficStats
import android.util.Log
import com.sellerex.id.SupercellId
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

internal object NetworkUtil {

    private val TAG = javaClass.simpleName

    /**
     * The transform runs inside use, so the stream is closed whether it returns or throws. A
     * non-HTTPS URL fails the cast, and that exception fails the Deferred.
     */
    fun <R> getData(url: String, useCaches: Boolean, transform: (InputStream) -> R): Deferred<R> = GlobalScope.async(Dispatchers.IO) {
        // Tags the sockets this thread opens for TrafficStats accounting.
        TrafficStats.setThreadStatsTag(10000)
        val connection = URL(url).openConnection() as HttpsURLConnection
        connection.useCaches = useCaches
        connection.inputStream.use { inputStream ->
            transform(inputStream)
        }
    }

    private val bitmapCache = PromiseCache { url: String ->
        getData(url, true) { BitmapFactory.decodeStream(it) }.then {
            // decodeStream returns null for data it cannot decode, so null is turned into an
            // exception.
            it ?: throw Exception("Invalid bitmap stream")
        }
    }

    fun getBitmap(url: String) = bitmapCache[url]

    private val ninePatchCache = PromiseCache { url: String ->
        getData(url, true) {
            BitmapFactory.Options().apply {
                inDensity = 320
                // Keeps the decoded pixels at their stored size instead of rescaling them for
                // screen density.
                inScaled = false
                // Uses two bytes per pixel, against four for ARGB_8888.
                inPreferredConfig = Bitmap.Config.ARGB_4444
            }.run {
                BitmapFactory.decodeStream(it, null, this)
            }
        }.then {
            it ?: throw Exception("Invalid bitmap stream")
        }
    }

    fun getNinePatchBitmap(url: String) = ninePatchCache[url]

    private val typefaceCache = PromiseCache { url: String ->
        getData(url, true) {
            it.readBytes()
        }.then { bytes ->
            url.hashCode().toString().let {
                SupercellId.sharedServices.temporaryAssetCache.putData(it, bytes)
                SupercellId.sharedServices.temporaryAssetCache.getFile(it)
                        ?: throw FileNotFoundException("Could not get file for temporary asset downloaded from $url")
            }.let {
                Typeface.createFromFile(it).let { typeface ->
                    if (typeface == Typeface.DEFAULT) {
                        throw IllegalArgumentException("Could not parse file ${it.absolutePath} to Typeface")
                    }
                    typeface
                }
            }
        }
    }

    fun getTypeface(url: String) = typefaceCache[url]

    fun clearBitmapCache() {
        bitmapCache.clear()
    }

    fun clearNinePatchCache() {
        ninePatchCache.clear()
    }

    fun clearTypefaceCache() {
        typefaceCache.clear()
    }

    fun getJson(url: String) = getData(url, true) {
        // The whole body is read as text and logged before parsing. A JSONException fails the
        // Deferred.
        it.bufferedReader().use { it.readText() }.also {
            Log.d(TAG, "From $url received $it")
        }.let {
            JSONObject(it)
        }
    }.fail {
        Log.d(TAG, "Error ${it.localizedMessage}")
    }

}
