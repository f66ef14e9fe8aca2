/*
 * Keeps localized strings in memory, parsed from lines of the form "key" = "value";, with a
 * per-language map from the server or disk layered over a bundled English default map. getItem
 * answers at once from either map and, while no remote value exists, registers the receiver so
 * callReceivers can deliver it later. update and putData parse on a background task and hand the
 * result to updateSwitchMapper, whose success callback swaps the volatile maps and then runs
 * callReceivers. The receiver map is shared across threads and guarded by synchronizing on it.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.task
import io.sentry.instrumentation.file.SentryFileInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CompletableDeferred

internal class LocalizationAssetCache(private val context: Context) {
  companion object {
    /**
     * Matches a whole line and captures the key, which must be non-empty, and the value, which may
     * be empty.
     */
    private val lineRegex = "\"(.+)\" = \"(.*)\";".toRegex()

    /**
     * Non-matching lines are dropped, escaped quotes and \n in values are unescaped, and a
     * repeated key keeps its last value. Example: "a" = "say \"hi\""; yields a -> say "hi".
     */
    private fun parse(data: InputStream) =
        data.bufferedReader().lineSequence()
            .filter { it.isNotBlank() }
            .map { lineRegex.matchEntire(it) }
            .filterNotNull()
            .filter { it.groupValues.size == 3 }
            .associate { it.groupValues[1] to it.groupValues[2].replace("\\\"", "\"").replace("\\n", "\n") }
  }

  private fun getAssetPath(language: String): String {
    return "Localizations/$language/SupercellID.strings"
  }

  private val missingStringReceivers = mutableMapOf<String, MutableSet<(String) -> Unit>>()

  /**
   * Both maps are only ever replaced whole, never mutated, so readers on any thread see a complete
   * map.
   */
  @field:Volatile private var cache = emptyMap<String, String>()
  @field:Volatile private var defaultEnglishCache = emptyMap<String, String>()

  var currentLanguage: String? = null
    private set

  // Receivers served from the defaults stay registered until a remote value arrives.
  private fun callReceivers() {
    synchronized(missingStringReceivers) {
      missingStringReceivers.forEach { (key, receivers) ->
        val remoteValue = cache[key]
        // The remote value wins; a key found in neither map is skipped and keeps its receivers.
        val result = remoteValue ?: defaultEnglishCache[key] ?: return@forEach

        if (receivers.isEmpty()) return@forEach

        // On the main thread receivers run inline; otherwise each call is posted to the main
        // looper.
        if (Looper.getMainLooper() === Looper.myLooper()) {
          receivers.forEach {
            Log.d("LocalizationAssetCache", "Localization callback from ${if (remoteValue == null) "defaults" else "remote server"}")
            it(result)
          }
        } else {
          val handler = Handler(Looper.getMainLooper())

          receivers.forEach {
            handler.post {
              Log.d("LocalizationAssetCache", "Localization callback from ${if (remoteValue == null) "defaults" else "remote server"}")
              it(result)
            }
          }
        }

        // Clearing only after a remote value means receivers served from the defaults are called
        // again on each later update.
        if (remoteValue != null) {
          receivers.clear()
        }
      }
    }
  }

  fun getItem(key: String, receiver: (String) -> Unit) {
    val remoteValue = cache[key]
    val value = remoteValue ?: defaultEnglishCache[key]
    // The receiver is always called once right away, with an empty string if neither map has the
    // key.
    runInMainThread { receiver(value ?: "") }

    // Registered after that first call, so the same receiver may fire again once a remote value
    // arrives.
    if (remoteValue == null) {
      addMissingAssetReceiver(key, receiver)
    }
  }

  fun getItemFromCache(key: String): String? {
    return cache[key] ?: defaultEnglishCache[key]
  }

  fun getItemFromDefaultEnglishCache(key: String): String? {
    return defaultEnglishCache[key]
  }

  private fun getFile(language: String): File? {
    val assetsDir = AssetCache.getLocalAssetsDir(context)
    return if (assetsDir != null) File(assetsDir, getAssetPath(language)) else null
  }

  fun putData(language: String, data: ByteArray): Boolean {
    val file = getFile(language) ?: return false

    val baseDir = file.parentFile ?: return false

    // The finally block runs update with the bytes even when the write throws, so memory gets the
    // new strings while the exception still propagates after the file is deleted.
    if (baseDir.isDirectory || baseDir.mkdirs()) {
      try {
        file.writeBytes(data)
        return true
      } catch (ex: IOException) {
        file.delete()
        throw ex
      } finally {
        update(language, ByteArrayInputStream(data))
      }
    }

    return false
  }

  private data class UpdateLanguageResult(val defaultEnglishCache: Map<String, String>, val cache: Map<String, String>?)

  private val updateSwitchMapper = SwitchMapper<UpdateLanguageResult>({ result ->
    defaultEnglishCache = result.defaultEnglishCache
    result.cache?.let { cache = it }
    callReceivers()
  }, {
    Log.e("LocalizationAssetCache", "Failed to update", it)
  })

  fun update(language: String, data: InputStream? = null) {
    // Changing language drops the old remote map, so lookups fall back to English until the new
    // map loads.
    if (language != currentLanguage) {
      currentLanguage = language
      this.cache = emptyMap()
    }

    updateSwitchMapper.next(task {
      // The bundled English file is parsed only while the default map is empty: on the first
      // update or after clearFromMemoryCache.
      val defaultEnglishCache = defaultEnglishCache.ifEmpty {
        context.resources.assets.open("defaultEnglish.strings").use { parse(it) }
      }

      // Passed-in data takes priority over the disk file; with neither, cacheResult is null and
      // the success callback keeps the current remote map.
      val cacheResult = (data ?: getFile(language)?.takeIf { it.isFile }?.apply {
        Log.d("LocalizationAssetCache", "Localization callback from disk fetch")
      }?.let { SentryFileInputStream.Factory.create(FileInputStream(it), it) })?.use { parse(it) }

      UpdateLanguageResult(defaultEnglishCache, cacheResult)
    })
  }

  /**
   * Clearing goes through the same mapper as an already completed result, so it is handled in line
   * with pending updates.
   */
  fun clearFromMemoryCache() {
    currentLanguage = null
    updateSwitchMapper.next(CompletableDeferred(UpdateLanguageResult(
        defaultEnglishCache = emptyMap(),
        cache = emptyMap()
    )))
  }

  private fun addMissingAssetReceiver(key: String, receiver: (String) -> Unit) {
    synchronized(missingStringReceivers) {
      if (missingStringReceivers.containsKey(key)) {
        missingStringReceivers[key]!!.add(receiver)
      } else {
        missingStringReceivers[key] = mutableSetOf(receiver)
      }
    }
  }

  /**
   * The remote keys are returned whenever the remote map is non-empty, even if the default map
   * holds more keys.
   */
  fun allKeys() = if (cache.size > 0) cache.keys else defaultEnglishCache.keys
}
