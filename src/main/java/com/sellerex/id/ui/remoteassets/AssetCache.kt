/*
 * Keeps parsed remote assets at three levels: an in-memory map, files below the no-backup
 * directory, and receivers waiting for assets not yet present. getItem tries memory first, then
 * reads from disk inside a task block (localized name before base name), and registers the
 * receiver under both names if it still needs more. putItem writes downloaded bytes to disk and,
 * when a receiver waits for that name, parses them, caches the result and calls the waiting
 * receivers on the main thread. Subclasses supply the folder name and the parse step, and every
 * access to the receiver map locks on that map.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.task
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

abstract class AssetCache<T>(private val context: Context) {
    companion object {
        private const val assetRootDirectoryName = "supercellid"

        /**
         * Returns null when the platform gives no no-backup directory, which turns every disk read
         * or write into a miss.
         */
        fun getLocalAssetsDir(context: Context): File? {
            return ContextCompat.getNoBackupFilesDir(context)?.let { File(it, assetRootDirectoryName) }
        }
    }

    abstract val directoryName: String

    abstract fun parse(assetName: String, data: InputStream): T

    data class MissingAssetData<C>(
        val localizedAssetName: String?,
        val assetName: String,
        val receiver: C
    )

    /**
     * Keyed by asset name. A receiver waiting on a localized name is stored in both its localized
     * set and its base set, as the same object.
     */
    private val missingAssetReceivers: MutableMap<String, MutableSet<MissingAssetData<
            (T, AssetLocation) -> Unit
            >>> = mutableMapOf()

    val missingAssetNames: Set<String>
        get() = synchronized(missingAssetReceivers) { missingAssetReceivers.keys }

    /**
     * Delivers a newly arrived asset to every receiver waiting on this name. It calls them
     * directly when already on the main thread, otherwise it posts each call to the main looper.
     */
    private fun callReceivers(assetName: String, asset: T) {
        synchronized(missingAssetReceivers) {
            val receiversForAsset = missingAssetReceivers[assetName] ?: return

            if (receiversForAsset.isEmpty()) return

            if (Looper.getMainLooper() == Looper.myLooper()) {
                receiversForAsset.forEach {
                    Log.d("AssetCache", "Asset callback from remote server $assetName")
                    it.receiver(asset, AssetLocation.EXTERNAL)
                }
            } else {
                val handler = Handler(Looper.getMainLooper())
                receiversForAsset.forEach {
                    handler.post {
                        Log.d("AssetCache", "Asset callback from remote server $assetName")
                        it.receiver(asset, AssetLocation.EXTERNAL)
                    }
                }
            }

            // A receiver whose localized name has just arrived is also taken out of its base-name
            // set, so the base asset won't call it again. Removal works because both sets hold the
            // same data-class instance. Receivers reached through the base name stay in their
            // localized set, so a later localized asset still reaches them.
            receiversForAsset.filter {
                it.localizedAssetName == assetName
            }.forEach {
                missingAssetReceivers[it.assetName]?.remove(it)
            }
            // The key stays with an empty set. hasReceivers therefore remains true for it, and
            // later putItem calls still parse and cache, while the isEmpty check above stops any
            // delivery.
            receiversForAsset.clear()
        }
    }

    private val cache = ConcurrentHashMap<String, T>()

    private fun addToCache(item: T, assetName: String) {
        cache[assetName] = item
    }

    /**
     * The finally block runs even when the write returns false or throws, so waiting receivers
     * still get the parsed data. The return value only reports the disk write.
     */
    fun putItem(assetName: String, data: ByteArray): Boolean {
        return try {
            writeItemToPersistentStorage(assetName, data)
        } finally {
            if (hasReceivers(assetName)) {
                val item = parse(assetName, ByteArrayInputStream(data))
                addToCache(item, assetName)
                callReceivers(assetName, item)
            }
        }
    }

    fun getItem(
        localizedAssetName: String?,
        assetName: String,
        receiver: (T, AssetLocation) -> Unit,
        errorReceiver: ((AssetLocation) -> Unit)? = null
    ) {
        // Try the memory cache, then persistent storage. If both miss, register the receiver
        // so it is notified once the asset arrives.
        (localizedAssetName?.let { cache[it] })?.let {
            Log.d("AssetCache", "Asset callback from cache $localizedAssetName")
            runInMainThread { receiver(it, AssetLocation.CACHE) }
            return
        }

        // A cached base asset is delivered at once, but with a localized name the lookup goes on,
        // since the localized version may still be on disk or arrive later. Example: ("logo_fr",
        // "logo") with only "logo" cached delivers "logo" now and keeps looking for "logo_fr".
        cache[assetName]?.let {
            Log.d("AssetCache", "Asset callback from cache $assetName")
            runInMainThread { receiver(it, AssetLocation.CACHE) }
            if (localizedAssetName == null) return
        } ?: errorReceiver?.let { it(AssetLocation.CACHE) }

        task {
            // The ?: binds before apply, so only a value read from disk gets stored. putIfAbsent
            // keeps an entry that another thread added in the meantime.
            val fromLocalized = localizedAssetName?.let { localizedName ->
                cache[localizedName] ?: readItemFromPersistentStorage(localizedName)
                    .apply { this?.let { cache.putIfAbsent(localizedName, it) } }
            }
            if (fromLocalized != null) {
                Log.d("AssetCache", "Asset fallback callback from disk fetch $localizedAssetName")
                runInMainThread { receiver(fromLocalized, AssetLocation.PERSISTENT_STORAGE) }
                return@task
            }

            val fromNormal =
                cache[assetName] ?: readItemFromPersistentStorage(assetName)
                    .apply { this?.let { cache.putIfAbsent(assetName, it) } }
            if (fromNormal != null) {
                Log.d("AssetCache", "Asset callback from disk fetch $assetName")
                runInMainThread { receiver(fromNormal, AssetLocation.PERSISTENT_STORAGE) }
                // With a localized name the base asset is only a fallback, so the receiver is
                // still registered below.
                if (localizedAssetName == null) return@task
            } else {
                errorReceiver?.let { it(AssetLocation.PERSISTENT_STORAGE) }
            }
            // Reached when nothing was found, or only the base asset. Registering under both names
            // lets whichever asset arrives be delivered.
            addMissingAssetReceiver(localizedAssetName, assetName, receiver)
        }
    }

    /**
     * Drops each key whose name fails validate, together with all receivers in it.
     */
    fun removeInvalidAssetNameReceivers(validate: (String) -> Boolean) {
        synchronized(missingAssetReceivers) {
            val removedKeys = missingAssetReceivers.keys.filter { !validate(it) }
            removedKeys.forEach {
                missingAssetReceivers.remove(it)
            }
            Log.d("AssetCache", "Removed invalid asset name receivers: $removedKeys")
        }
    }

    fun clearFromMemoryCache() {
        cache.clear()
    }

    /**
     * The path is <no-backup dir>/supercellid/<directoryName>/<assetName>. A name containing
     * slashes lands in subfolders, which the write creates.
     */
    private fun getFile(assetName: String): File? {
        val rootDir = getLocalAssetsDir(context)
        return rootDir?.let { File(it, "$directoryName/$assetName") }
    }

    private fun writeItemToPersistentStorage(
        assetName: String,
        data: ByteArray
    ): Boolean {
        val file = getFile(assetName) ?: return false
        val dir = file.parentFile ?: return false
        // Returns false without throwing when the folder neither exists nor can be made.
        if (!(dir.isDirectory || dir.mkdirs())) return false
        try {
            file.writeBytes(data)
        } catch (e: IOException) {
            // Removes a partly written file so a later read can't parse truncated data, then
            // rethrows to putItem.
            file.delete()
            throw e
        }
        return true
    }

    internal fun readItemFromPersistentStorage(assetName: String): T? {
        val it = getFile(assetName) ?: return null
        if (!it.isFile) {
            return null
        }

        // use closes the stream even if parse throws, and parse errors propagate to the caller.
        return it.inputStream().use { stream -> parse(assetName, stream) }
    }

    internal fun addMissingAssetReceiver(
            localizedAssetName: String?,
            assetName: String,
            receiver: (T, AssetLocation) -> Unit
    ) {
        synchronized(missingAssetReceivers) {
            val data = MissingAssetData(localizedAssetName, assetName, receiver)
            localizedAssetName?.let {
                if (missingAssetReceivers.containsKey(localizedAssetName)) {
                    missingAssetReceivers[localizedAssetName]!!.add(data)
                } else {
                    missingAssetReceivers[localizedAssetName] = mutableSetOf(data)
                }
            }

            if (missingAssetReceivers.containsKey(assetName)) {
                missingAssetReceivers[assetName]!!.add(data)
            } else {
                missingAssetReceivers[assetName] = mutableSetOf(data)
            }
        }
    }

    private fun hasReceivers(assetName: String): Boolean {
        synchronized(missingAssetReceivers) {
            return missingAssetReceivers.containsKey(assetName)
        }
    }

}
