/*
 * Stores named byte assets as files in a subdirectory, named by each subclass's directoryName,
 * under the local assets directory. Paths are worked out again on every call. When the base
 * directory is null, getFile returns null, putData returns false and clear does nothing.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException

abstract class SimpleAssetCache(private val context: Context) {

    abstract val directoryName: kotlin.String

    fun getFile(assetName: kotlin.String): File? = getDir(context)?.let { File(it, assetName) }

    fun putData(assetName: kotlin.String, data: ByteArray): Boolean {
        getFile(assetName)?.let { file ->
            file.parentFile?.let { parent ->
                if (!parent.isDirectory) {
                    if (!parent.mkdirs()) {
                        return false
                    }
                }
                try {
                    file.writeBytes(data)
                    return true
                } catch (e: IOException) {
                    // Failed to store asset
                    file.delete()
                    // The partly written file is deleted so no truncated copy is left behind, and
                    // putData then returns false.
                    Log.e(javaClass.name, "Storing data failed " + e.message)
                }
            }
        }
        return false
    }

    fun clear() {
        getDir(context)?.deleteRecursively()
    }

    internal fun getDir(context: Context): File? =
        AssetCache.getLocalAssetsDir(context)?.let { File(it, directoryName) }
}
