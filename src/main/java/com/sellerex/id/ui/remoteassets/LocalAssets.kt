/*
 * Tracks which remote assets (images for the screen's density bucket, localizations, audio, video)
 * exist on disk, as maps from asset path to MD5 hash, and sends loading and storing to a cache for
 * each asset type. On construction, hashes saved in shared preferences are reloaded inside a task
 * block, keeping only those whose file is still on disk. receivedAssetHashes builds the expected
 * map from the server's JSON, and missingLocalAssets compares it with the local hashes.
 * assetDownloaded stores each download in the cache chosen by its path and records its hash after
 * checking it against the expected map.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import com.sellerex.id.SupercellId
import com.sellerex.id.fatalError
import com.sellerex.id.util.plusOptional
import com.sellerex.id.util.task
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

internal class LocalAssets(initialContext: Context) {

    private val context = initialContext.applicationContext
    /**
     * Path to hash of the copy on disk; written from the init task and from storeHash, so a
     * concurrent map is used.
     */
    private val localAssets = ConcurrentHashMap<String, String>()
    /**
     * Expected path to hash from the last receivedAssetHashes; while empty, validateImageAssetName
     * accepts any name.
     */
    private var remoteAssets: Map<String, String> = mapOf()
    private val densityBucket : DensityBucket

    private val imageAssetCache : AssetCache<Drawable>
    private val localizationAssetCache : LocalizationAssetCache
    internal val audioAssetCache : AudioAssetCache
    internal val videoAssetCache : VideoAssetCache


    companion object {
        private val sharedPreferencesNameAssetHashes = "SupercellIdLocalAssetHashes"
        private val defaultLanguage = "en"
    }

    init {
        val resources = context.resources
        densityBucket = DensityBucket.getBucket(resources.displayMetrics.densityDpi)

        imageAssetCache = object : AssetCache<Drawable>(context) {
            override val directoryName: String
                get() = "Android/" + densityBucket.directoryName

            override fun parse(assetName: String, data: InputStream): Drawable {
                val typedValue = TypedValue()
                // Telling the decoder the density the bitmap was made for lets
                // createFromResourceStream scale it to the screen; a null result becomes an
                // IOException.
                typedValue.density = densityBucket.densityDpi
                return Drawable.createFromResourceStream(this@LocalAssets.context.resources, typedValue, data, assetName) ?: throw IOException("Failed to parse $assetName")
            }
        }

        localizationAssetCache = LocalizationAssetCache(context)
        audioAssetCache = AudioAssetCache(context)
        videoAssetCache = VideoAssetCache(context)

        task {
            val sharedPreferences = context.getSharedPreferences(sharedPreferencesNameAssetHashes, Context.MODE_PRIVATE)
            // save only ever writes strings, so each stored value is cast to String.
            val allMap = sharedPreferences.all.map { it.key to it.value as String }.toMap()

            // Keep only hashes whose asset file still exists on disk
            val validAssets = allMap.filter { entry ->
                val file = AssetCache.getLocalAssetsDir(context)?.let { File(it, entry.key) } ?: return@filter false
                file.exists()
            }
            localAssets.putAll(validAssets)
        }
    }

    /**
     * A remote path is missing when it has no local hash or a different one; e.g. remote "abc"
     * against local "abd" lists that path for download.
     */
    val missingLocalAssets: List<String> get() {
        return remoteAssets.filter { asset ->
            localAssets[asset.key]?.equals(asset.value) != true
        }.map { it.key }
    }

    val missingPriorityAssetNames: Set<String> get() {
        return imageAssetCache.missingAssetNames
    }

    val language: String get() {
        return localizationAssetCache.currentLanguage ?: defaultLanguage
    }

    fun getDrawable(assetName: String, receiver: (Drawable, AssetLocation) -> Unit) {
        // Lowercasing with Locale.ENGLISH keeps the suffix independent of the device locale.
        val userLanguage = SupercellId.sharedServices.configuration.language.toLowerCase(Locale.ENGLISH)

        // Names absent from the remote list are ignored, and the receiver is never called.
        if (validateImageAssetName(assetName)) {
            val indexOfExtension = assetName.lastIndexOf(".")
            // The language goes before the extension, so "logo.png" with "fr" becomes
            // "logo.fr.png"; a name with no dot, a leading dot or a trailing dot gets no variant.
            val localizedAssetName = if (indexOfExtension > 0 && indexOfExtension < assetName.lastIndex) {
                val name = assetName.substring(0, indexOfExtension)
                val ext = assetName.substring(indexOfExtension+1)
                "$name.$userLanguage.$ext"
            } else {
                null
            }
            val validLocalizedAssetName = localizedAssetName?.let { validateImageAssetName(it) }

            // The localized name is passed only if it too is in the remote list, together with the
            // base name.
            imageAssetCache.getItem(if (validLocalizedAssetName == true) localizedAssetName else null, assetName, receiver)
        }
    }

    fun getString(key: String, receiver: (String) -> Unit) {
        localizationAssetCache.getItem(key, receiver)
    }

    fun instantVideo(key: String) : File? {
        return videoAssetCache.getFile(key)
    }

    fun instantString(key: String): String? {
        return localizationAssetCache.getItemFromCache(key)
    }

    fun instantDefaultEnglishString(key: String): String? {
        return localizationAssetCache.getItemFromDefaultEnglishCache(key)
    }

    fun allLocalizationKeys(): Set<String> {
        return localizationAssetCache.allKeys()
    }

    fun languageUpdated(language: String) {
        localizationAssetCache.update(language)
    }

    fun receivedAssetHashes(hashes: JSONObject) {
        // getJSONObject throws if "RemoteAssets" is absent, unlike the opt lookups below.
        val remoteAssets = hashes.getJSONObject("RemoteAssets")
        val images = remoteAssets.optJSONObject("Android")?.optJSONObject(densityBucket.directoryName)?.let { json ->
            object : Iterable<Pair<String, String>> {
                override fun iterator(): Iterator<Pair<String, String>> {
                    // Keys are prefixed into full paths in the same format as
                    // validateImageAssetName and the download paths, e.g. "a.png" becomes
                    // "/Android/<bucket>/a.png".
                    return json.keys().asSequence().map { key -> "/Android/" + densityBucket.directoryName + "/" + key to json.getString(key) }.iterator()
                }
            }.toMap()
        }

        val preferredLanguageCode = localizationAssetCache.currentLanguage
        // The current language is kept if the server lists it, otherwise "en"; the cache is
        // switched before the localization paths are built from that code.
        val localizationLanguageCode = remoteAssets.optJSONObject("Localizations")?.keys()?.asSequence()?.filter { it == preferredLanguageCode }?.firstOrNull() ?: defaultLanguage
        this.languageUpdated(localizationLanguageCode)

        val localizations = remoteAssets.optJSONObject("Localizations")?.optJSONObject(localizationLanguageCode)?.let { json ->
            object : Iterable<Pair<String, String>> {
                override fun iterator(): Iterator<Pair<String, String>> {
                    return json.keys().asSequence().map { key -> "/Localizations/" + localizationLanguageCode + "/" + key to json.getString(key) }.iterator()
                }
            }.toMap()
        }

        val sounds = remoteAssets.optJSONObject("Android")?.optJSONObject("Audio")?.let { json ->
            object : Iterable<Pair<String, String>> {
                override fun iterator(): Iterator<Pair<String, String>> {
                    return json.keys().asSequence().map { key -> "/" + audioAssetCache.directoryName + "/" + key to json.getString(key) }.iterator()
                }
            }.toMap()
        }

        val videos = remoteAssets.optJSONObject("Android")?.optJSONObject("Video")?.let { json ->
            object : Iterable<Pair<String, String>> {
                override fun iterator(): Iterator<Pair<String, String>> {
                    return json.keys().asSequence().map { key -> "/" + videoAssetCache.directoryName + "/" + key to json.getString(key) }.iterator()
                }
            }.toMap()
        }

        // The whole map is replaced, so entries from an earlier call that the new JSON lacks stop
        // being expected.
        this.remoteAssets = mapOf<String, String>().plusOptional(images).plusOptional(localizations).plusOptional(sounds).plusOptional(videos)
        // Pending image requests whose names are no longer in the new remote list are dropped.
        imageAssetCache.removeInvalidAssetNameReceivers(::validateImageAssetName)
    }

    fun assetDownloaded(response: ByteArray?, assetPath: String) {
        // A null response is ignored and no hash is stored.
        val data = response ?: return
        try {
            // Paths start with "/", so "/Localizations/fr/strings.json" splits into "",
            // "Localizations", "fr", "strings.json": size 4 passes the size > 3 check, and the
            // language is the element after "Localizations".
            val directories = assetPath.split("/")
            val successfullyStored : Boolean

            if (directories.contains("Localizations") && directories.size > 3) {
                val language = directories[directories.indexOf("Localizations")+1]
                successfullyStored = localizationAssetCache.putData(language, data)
            } else if (directories.contains("Audio") && directories.size > 3) {
                successfullyStored = audioAssetCache.putData(directories.last(), data)
                if (successfullyStored) {
                    val file = audioAssetCache.getFile(directories.last())
                    if (file != null) {
                        SupercellId.sharedServices.audioPlayer.preloadSound(file)
                    }
                }
            } else if (directories.contains("Video") && directories.size > 3) {
                successfullyStored = videoAssetCache.putData(directories.last(), data)
            } else if (directories.contains("Android") && directories.size > 3) {
                successfullyStored = imageAssetCache.putItem(directories.last(), data)
            } else {
                successfullyStored = false
            }

            // The hash is recorded only when the cache reports success, so a failed store leaves
            // the path in missingLocalAssets.
            if (successfullyStored) {
                storeHash(assetPath, data.md5())
            }
        } catch (e: IOException) {
            // I/O failures are logged and swallowed; no hash is stored.
            Log.w("LocalAssets", "Storing remote asset failed ${e.message}")
        }
    }

    fun clearAssetsFromDisk() {
        // Nothing is cleared when the assets directory is unavailable; otherwise files, memory
        // caches and hashes are all cleared, and save empties the preferences.
        AssetCache.getLocalAssetsDir(context)?.let {
            it.deleteRecursively()

            clearAssetsFromMemoryCache()
            localizationAssetCache.clearFromMemoryCache()
            localAssets.clear()
            save()
        }
    }

    fun clearAssetsFromMemoryCache() {
        imageAssetCache.clearFromMemoryCache()
    }

    // Private helpers

    private fun validateImageAssetName(assetName: String): Boolean {
        val assetPath = "/Android/" + densityBucket.directoryName + "/" + assetName
        return remoteAssets.isEmpty() || remoteAssets.containsKey(assetPath)
    }

    private fun storeHash(assetPath: String, hash: String) {
        Log.d("LocalAssets", "Downloaded new asset " + assetPath)
        val expectedHash = remoteAssets[assetPath]
        // A path missing from remoteAssets, or a hash that differs from the expected one, goes to
        // fatalError before the hash is recorded.
        if (expectedHash == null || expectedHash != hash) {
            fatalError("Calculated hash for asset ${assetPath} is ${hash}, should be ${expectedHash}")
        }

        localAssets[assetPath] = hash
        save()
    }

    private fun save() {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesNameAssetHashes, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The preferences are cleared and then rewritten from every entry, so removed paths
        // disappear too; apply writes to disk asynchronously.
        editor.clear()
        for (entry in localAssets) {
            editor.putString(entry.key, entry.value)
        }
        editor.apply()
    }
}
