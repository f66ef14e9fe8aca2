/*
 * Downloads a signed asset manifest, applies the remote configuration and asset hashes it carries,
 * and then downloads missing local assets in priority order. Both manifest methods fetch the same
 * JWT on an IO coroutine, pass its body to the local assets and to readConf, and update the
 * shared-data whitelist only when the ES256 signature checks out. fetchAssets tracks its download
 * batch in assetsToDownload, and shouldFetchAssets rate-limits manifest checks through
 * assetCheckDate. update() swaps the endpoint and clears both pieces of state.
 */
package com.sellerex.id.ui.remoteassets

import android.net.TrafficStats
import android.util.Log
import com.sellerex.id.SharedDataWhitelist
import com.sellerex.id.SupercellId
import com.sellerex.id.util.JwtUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.fail
import com.sellerex.id.util.mapOfValueNotNull
import com.sellerex.id.util.success
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Date
import javax.net.ssl.HttpsURLConnection

internal open class RemoteAssetClient constructor(private var url: String, private var productionScidEnabled: Boolean) {

    private val remoteAssetUrl get() = url.trimEnd('/')
    /**
     * Time of the last manifest check started by shouldFetchAssets; null means the next call
     * checks at once.
     */
    private var assetCheckDate: Date? = null

    /**
     * fetchAssets matches these names against asset paths by substring, so set order decides
     * download order.
     */
    private val tutorialPriorityAssets = setOf("supercell_logo_black.png", "supercell_id_logo_black.png", "tutorial_1.png",
        "tutorial_2.png", "tutorial_3.png", "tutorial_4.png", "generic_button_01.mp3", "supercell_id_logo_white.png", "supercell_logo_white.png")

    private val profilePriorityAssets = setOf("supercell_id_logo_white.png", "loader_icon_1.png",
        "loader_icon_2.png", "loader_icon_3.png", "loader_icon_3_alt.png", "generic_button_01.mp3", "AppIcon",
        "tab_icon_face_blue.png", "tab_icon_face_red.png", "tab_icon_face_disabled.png", "tab_icon_star.png",
        "tab_icon_sword.png", "tab_icon_star_disabled.png", "tab_icon_sword_disabled.png", "AccountIcon.png")

    /**
     * The deferred completes with false on HTTP 304, with true once the manifest body parses, and
     * exceptionally if the request or parsing fails. A non-null version is sent as
     * If-Modified-Since.
     */
    fun updateRemoteConfigurationIfNeeded(version: String?): Deferred<Boolean> {
        val d = CompletableDeferred<Boolean>()
        val manifestUrl = "$remoteAssetUrl/$signedManifestFileName"

        GlobalScope.async(Dispatchers.IO) {
            // Tags this IO thread's socket traffic for Android network statistics.
            TrafficStats.setThreadStatsTag(10000)

            val conn = URL(manifestUrl).openConnection() as HttpsURLConnection
            if (version != null) {
                conn.setRequestProperty("If-Modified-Since", version)
            }
            conn.useCaches = false

            val response =
                conn.inputStream.bufferedReader().use { it.readText() }

            Log.d("RemoteAssetClient", "Response code ${conn.responseCode}")
            if (conn.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                d.complete(false)
            } else {

                // A failed signature check is only logged: asset hashes and configuration are
                // still applied, and only the whitelist update depends on verification.
                var verified = false
                try {
                    verifyManifest(response)
                    verified = true
                } catch (e: Exception) {
                    Log.e("RemoteAssetClient", "Failed to verify manifest", e)
                }

                JwtUtil.getBody(response)?.let { responseObject ->
                    Log.d("RemoteAssetClient", "Response $responseObject")
                    SupercellId.sharedServices.localAssets.receivedAssetHashes(responseObject)
                    // The server's Date header becomes the configuration version, which a later
                    // call can pass back as If-Modified-Since.
                    val date = conn.getHeaderField("Date")
                    readConf(responseObject, date)
                    if (verified) {
                        updateWhitelist(responseObject)
                    }
                    d.complete(true)
                    // Leaves the coroutine so the parse-failure path below runs only when getBody
                    // returned null.
                    return@async
                }
                val e = Exception("Could not parse manifest $response")
                d.completeExceptionally(e)
                // Rethrowing also reaches the fail handler, whose second completeExceptionally has
                // no effect because a CompletableDeferred keeps its first completion.
                throw e
            }
        }.fail {
            d.completeExceptionally(it)
        }
        return d
    }

    fun shouldFetchAssets(callback: (Boolean) -> Unit) {

        val currentCheckDate = Calendar.getInstance().time
        assetCheckDate?.let {
            // 5 * 60 * 1000 = 300000 ms, so a check at 12:00:00 causes calls before 12:05:00 to
            // report false without a request.
            val fiveMinutesFromLastCheck = it.time + (5 * 60 * 1000)

            if (currentCheckDate.before(Date(fiveMinutesFromLastCheck))) {
                callback(false)
                return
            }
        }

        // Stamped before the request, so calls made while it runs are throttled too. The fail
        // handler clears it so the next call can retry.
        assetCheckDate = currentCheckDate

        val manifestUrl = "$remoteAssetUrl/$signedManifestFileName"

        Log.d("RemoteAssetClient", "GET $manifestUrl")

        GlobalScope.async(Dispatchers.IO) {

            TrafficStats.setThreadStatsTag(10000)

            val conn = URL(manifestUrl).openConnection() as HttpsURLConnection
            conn.useCaches = false

            val jwt = conn.inputStream.bufferedReader().use {
                it.readText()
            }

            // Unlike updateRemoteConfigurationIfNeeded, this sends no If-Modified-Since header and
            // verifies the signature only after applying hashes and configuration.
            JwtUtil.getBody(jwt)?.let { responseObject ->
                Log.d("RemoteAssetClient", "Response ${responseObject}")
                SupercellId.sharedServices.localAssets.receivedAssetHashes(responseObject)
                val date = conn.getHeaderField("Date")
                readConf(responseObject, date)

                var verified = false
                try {
                    verifyManifest(jwt)
                    verified = true
                } catch(e: Exception) {
                    Log.e("RemoteAssetClient", "Failed to verify manifest", e)
                }

                if(verified) {
                    updateWhitelist(responseObject)
                }
            } ?: throw Exception("Could not parse manifest $jwt")
        }.success {
            callback(true)
        }.fail {
            Log.e("RemoteAssetClient", "Error ${Log.getStackTraceString(it)}")
            assetCheckDate = null
            callback(false)
        }
    }

    /**
     * Returns normally only when the header names ES256 and a known kid, and JwtUtil.verifyES256
     * accepts the token. Every other outcome throws, and callers treat that as unverified.
     */
    private fun verifyManifest(responseToken: String) {
        val header = JwtUtil.getHeader(responseToken) ?: throw Exception("Could not parse header")
        // opt returns JSONObject.NULL for an explicit JSON null, and takeIf turns it into null. A
        // non-string value also becomes null and fails the ES256 check.
        val algorithm = header.opt("alg")?.takeIf { it != JSONObject.NULL } as? String
        if (algorithm != "ES256") {
            throw Exception("$algorithm")
        }
        val kid = header.opt("kid")?.takeIf { it != JSONObject.NULL } as? String ?: throw Exception("")

        // With production SCID enabled only production keys are accepted
        val publicKey = publicKeys[kid]?.let {
            // An unknown kid, or a non-production key while productionScidEnabled is true, leads
            // to the exception below.
            if(productionScidEnabled && !it.productionScid) {
                null
            } else {
                it
            }
        }?.publicKey
            ?: throw Exception("No publicKey with kid: $kid")
        Log.d("RemoteAssetClient", "Verifying using kid: $kid")
        JwtUtil.verifyES256(responseToken, publicKey)
    }

    /**
     * Does nothing when the manifest has no androidWhitelist object.
     */
    private fun updateWhitelist(responseObject: JSONObject) {
        responseObject.optJSONObject("androidWhitelist")?.let {
            Log.d("RemoteAssetClient", "Update whitelist $it")
            SharedDataWhitelist.getInstance(SupercellId.sharedServices.context).update(it)
        }
    }

    /**
     * Leaves the configuration unchanged when "conf" is absent or parseRemoteConfiguration returns
     * null.
     */
    internal open fun readConf(responseObject: JSONObject, version: String) {
        responseObject.optJSONObject("conf")?.let {
            RemoteConfigurationKey.parseRemoteConfiguration(it, version)?.let {
                SupercellId.updateRemoteConfiguration(it)
            }
        }
    }
    /**
     * Fetch all needed assets
     * @param callback Function receiving true once the missing assets have been fetched. It receives
     *                 false if there are already assets being fetched
     */
    fun fetchAssets(callback: (Boolean) -> Unit) {
        // A positive count means a batch is still running. -1 marks the idle state.
        if (assetsToDownload > 0) {
            Log.d("RemoteAssetClient", "Cannot start a new update, already downloading assets")
            callback(false)
            return
        }

        val currentAccount = SupercellId.sharedServices.currentAccount
        // Localizations first, then assets the local store reports as missing priority, then the
        // profile set or the tutorial set plus the game name. Kotlin set plus keeps insertion
        // order, so these indexes rank the downloads.
        val priorityList = setOf("Localizations") +
                SupercellId.sharedServices.localAssets.missingPriorityAssetNames +
                if (currentAccount?.canShowProfile == true) {
                    profilePriorityAssets
                } else {
                    tutorialPriorityAssets + SupercellId.sharedServices.configuration.game
                }
        // Sort by priority. Non priority assets are downloaded last by keeping their relative order.
        val missingAssets = SupercellId
            .sharedServices
            .localAssets
            .missingLocalAssets
            .sortedWith( Comparator { a, b ->
                (priorityList.indexOfFirst { a.contains(it) }.takeIf { it >= 0 } ?: Int.MAX_VALUE)
                    .compareTo(priorityList.indexOfFirst { b.contains(it) }.takeIf { it >= 0 } ?: Int.MAX_VALUE)
            } )

        // Nothing to fetch: report success at once and leave the counter at -1.
        if (missingAssets.isEmpty()) {
            callback(true)
            return
        }
        // Set before any download starts, so an early callback cannot bring the count to zero too
        // soon.
        assetsToDownload = missingAssets.size

        for (asset in missingAssets) {

            val assetToDownload = "$remoteAssetUrl/" + asset.trimStart('/')
            Log.d("RemoteAssetClient", "Start downloading $assetToDownload")
            getAsset(assetToDownload) { bytes ->
                if (bytes == null) {
                    Log.e("RemoteAssetClient", "Data loading error: $assetToDownload")
                } else {
                    SupercellId.sharedServices.localAssets.assetDownloaded(bytes, asset)
                }

                assetsToDownload--

                if (assetsToDownload <= 0) {
                    // Returns to the idle value so the next fetchAssets call is allowed to start.
                    assetsToDownload = -1
                    callback(true)
                }
            }
        }
    }

    internal var assetsToDownload = -1

    /**
     * Clears the batch counter and throttle so the new endpoint is checked and downloaded on the
     * next call.
     */
    fun update(url: String, productionScidEnabled: Boolean) {
        this.url = url
        this.productionScidEnabled = productionScidEnabled
        assetsToDownload = -1
        assetCheckDate = null
    }

    companion object {
        private const val signedManifestFileName = "AssetManifest.jwt"

        private val publicKeys = mapOfValueNotNull(
            "test" to null,
            "" to PublicKeyHolder("", false),
            "" to PublicKeyHolder("", true)
        )

        /**
         * Reads the whole response body into memory and passes it on, or passes null after logging
         * a failure.
         */
        private fun getAsset(url: String, callback: (ByteArray?) -> Unit) {

            NetworkUtil.getData(url, false) {
                it.readBytes()
            }.success {
                callback(it)
            }.fail {
                Log.e("RemoteAssetClient", "Asset fetch error: ${Log.getStackTraceString(it)}")
                callback(null)
            }
        }
    }
}
