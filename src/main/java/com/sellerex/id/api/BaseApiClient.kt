/*
 * Provides the shared HTTPS plumbing for API clients: a GET that hands the response body to a
 * caller-supplied decoder and a POST that form-encodes parameters and parses the reply as JSON,
 * both returning Deferred values computed on the IO dispatcher. Each request prefixes the stored
 * base URL, attaches locale, user agent, device id and optional bearer headers, and maps 200 or
 * 201 to a result and any other code to an exception. A 401 sent with a token becomes
 * UnauthorizedTokenException, whose failure handler forgets that account and logs out. Subclasses
 * then pass the JSON through the handleResponse helpers to reject replies whose ok flag is false
 * and to pull out data and warnings.
 */
package com.sellerex.id.api

import android.net.TrafficStats
import android.provider.Settings
import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.util.fail
import com.sellerex.id.util.failUi
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * Holds the base URL and bearer token; the constructor stores them through updateInternal, which
 * subclasses can call later to replace both at once.
 */
abstract class BaseApiClient(url: String, bearer: String?) {

    private lateinit var baseUrl: String
    /**
     * Read when a request actually runs on the IO thread, not when get or post is called, so a
     * change made through updateInternal in between is picked up; post can override it per call.
     */
    var bearer: String? = null
        private set

    init {
        updateInternal(url, bearer)
    }

    protected fun updateInternal(url: String, bearer: String?) {
        // Trailing slashes are dropped here and leading slashes of each path in get and post, so
        // exactly one slash joins them: base 'host/api/' and path '/me' give 'host/api/me'.
        baseUrl = url.trimEnd(*charArrayOf('/'))
        this.bearer = bearer
    }

    /**
     * The decoder runs on the IO thread with the open response stream, which is closed as soon as
     * it returns, so it must read everything it needs before returning.
     */
    protected open fun <R> get(url: String, decode: (InputStream) -> R): Deferred<R> =
        GlobalScope.async(Dispatchers.IO) {
            // Tags socket traffic from this thread so Android's network statistics can attribute
            // it.
            TrafficStats.setThreadStatsTag(10000)

            URL("$baseUrl/${url.trimStart(*charArrayOf('/'))}").query
            val targetUrl = URL("$baseUrl/${url.trimStart(*charArrayOf('/'))}")

            // Only HTTPS is accepted; a plain HTTP base URL fails the cast, and the request fails
            // with IOException before any header is set.
            val urlConnection =
                targetUrl.openConnection() as? HttpsURLConnection
                    ?: throw IOException("Cannot open connection")

            // Set when the waiting coroutine is cancelled, so request failures are reported as cancellation
            var cancelled = false

            try {
                // The blocking request runs in a child coroutine while this one waits on it.
                // Cancelling the waiting coroutine makes await throw, and the finally block then
                // disconnects, which can abort the child's blocking I/O instead of leaving it
                // running until the 60-second timeouts.
                async {
                    try {
                        urlConnection.run {
                            requestMethod = "GET"
                            connectTimeout = 60_000
                            readTimeout = 60_000

                            setRequestProperty(
                                "Accept-Language",
                                getAcceptLanguage(SupercellId.sharedServices.configuration.locale)
                            )
                            setRequestProperty(
                                "User-Agent",
                                getUserAgent(SupercellId.sharedServices.configuration)
                            )
                            getAndroidId()?.let { setRequestProperty("X-Supercell-Device-Id", it) }

                            val bearer = this@BaseApiClient.bearer
                            if (!bearer.isNullOrEmpty()) {
                                setRequestProperty("Authorization", "Bearer $bearer")
                            }

                            // Reading the response code is what sends the request, so every header
                            // must already be set by this point.
                            when (urlConnection.responseCode) {
                                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                                    val it = urlConnection.inputStream
                                    val res = it.use(decode)
                                    Log.d(TAG, "From ${urlConnection.url} received $res")
                                    res
                                }
                                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                    // A 401 is blamed on the token only when one was sent; without
                                    // a token it is treated as an ordinary server error.
                                    if (!bearer.isNullOrEmpty()) {
                                        throw UnauthorizedTokenException(bearer)
                                    } else {
                                        throw ApiServerException(
                                            "Wrong response code ${urlConnection.url} ${urlConnection.responseCode}",
                                            urlConnection.responseCode
                                        )
                                    }
                                }
                                else -> throw ApiServerException(
                                    "Wrong response code ${urlConnection.url} ${urlConnection.responseCode}",
                                    urlConnection.responseCode
                                )
                            }
                        }
                    } catch (ex: Exception) {
                        // Once the waiter has been cancelled, an error here is usually a side
                        // effect of the disconnect, so it is rethrown as cancellation with the
                        // real error as its cause rather than reported as a failure.
                        if (cancelled) {
                            throw CancellationException(null, ex)
                        } else {
                            throw ex
                        }
                    }
                }.await()
            } catch (ex: CancellationException) {
                cancelled = true
                throw ex
            } finally {
                // Runs on success, error and cancellation alike, so the connection is released on
                // every path.
                urlConnection.disconnect()
            }
        }.failUi { ex ->
            if (ex is UnauthorizedTokenException) {
                Log.d(TAG, "Unauthorized token, logging out and removing account")
                ex.bearer?.let { SupercellId.forgetAccountWithScidToken(it) }
                SupercellId.logout()
            }
        }.fail { ex ->
            Log.d(TAG, "Error ${ex.localizedMessage ?: ex::class.simpleName}", ex)
        }

    /**
     * Sends parameters, when given, as a form-encoded body and returns the reply parsed as a
     * JSONObject; a reply that is not a JSON object fails the Deferred with a JSONException.
     */
    protected open fun post(
        url: String,
        parameters: Map<String, String>? = null,
        overrideBearer: String? = null,
    ): Deferred<JSONObject> = GlobalScope.async(Dispatchers.IO) {
        TrafficStats.setThreadStatsTag(10000)

        val urlConn =
            URL("$baseUrl/${url.trimStart(*charArrayOf('/'))}").openConnection() as? HttpsURLConnection
                ?: throw IOException("Cannot open connection")

        // Set when the waiting coroutine is cancelled, so request failures are reported as cancellation
        var cancelled = false

        try {
            async {
                try {
                    urlConn.run {
                        requestMethod = "POST"
                        doOutput = true

                        connectTimeout = 60_000
                        readTimeout = 60_000
                        setRequestProperty(
                            "Accept-Language",
                            getAcceptLanguage(SupercellId.sharedServices.configuration.locale)
                        )
                        setRequestProperty(
                            "User-Agent",
                            getUserAgent(SupercellId.sharedServices.configuration)
                        )
                        getAndroidId()?.let { setRequestProperty("X-Supercell-Device-Id", it) }

                        // A non-null override replaces the stored bearer, so an override that
                        // fails the isNullOrEmpty check sends the request without an Authorization
                        // header even when the client holds a token.
                        val bearer = overrideBearer ?: this@BaseApiClient.bearer
                        if (!bearer.isNullOrEmpty()) {
                            setRequestProperty("Authorization", "Bearer $bearer")
                        }

                        if (parameters == null) {
                            Log.d(TAG, "Post ${urlConn.url}")
                        }
                        if (parameters != null) {
                            val stringBody = queryString(parameters)
                            val byteBody = stringBody.toByteArray()

                            // Only parameter names are logged, never their values.
                            Log.d(TAG, "Post ${urlConn.url} params ${parameters.keys}")

                            // Must be set before the output stream is opened; after URL-encoding
                            // the body is plain ASCII, so its byte count equals its character
                            // count.
                            setFixedLengthStreamingMode(byteBody.size)

                            outputStream.use {
                                it.write(byteBody)
                                it.flush()
                            }
                        }

                        when (urlConn.responseCode) {
                            HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                                // The whole body is read into memory before parsing, and only its
                                // length is logged, not its content.
                                val res = urlConn.inputStream.bufferedReader().use { it.readText() }
                                Log.d(TAG, "From ${urlConn.url} received ${res.length} characters")
                                JSONObject(res)
                            }
                            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                if (!bearer.isNullOrEmpty()) {
                                    throw UnauthorizedTokenException(bearer)
                                } else {
                                    throw ApiServerException(
                                        "Wrong response code ${urlConn.url} ${urlConn.responseCode}",
                                        urlConn.responseCode
                                    )
                                }
                            }
                            else -> throw ApiServerException(
                                "Wrong response code ${urlConn.url} ${urlConn.responseCode}",
                                urlConn.responseCode
                            )
                        }
                    }
                } catch (ex: Exception) {
                    if (cancelled) {
                        throw CancellationException(null, ex)
                    } else {
                        throw ex
                    }
                }
            }.await()
        } catch (ex: CancellationException) {
            cancelled = true
            throw ex
        } finally {
            urlConn.disconnect()
        }
    }.failUi { ex ->
        if (ex is UnauthorizedTokenException) {
            Log.d(TAG, "Unauthorized token, logging out and removing account")
            ex.bearer?.let { SupercellId.forgetAccountWithScidToken(it) }
            SupercellId.logout()
        }
    }.fail { ex ->
        Log.d(TAG, "Error ${ex.localizedMessage ?: ex::class.simpleName}", ex)
    }

    /**
     * Keys and values are encoded separately and joined in the map's iteration order: {"a b":
     * "c&d"} gives "a+b=c%26d", and an empty map gives an empty string.
     */
    protected fun queryString(parameters: Map<String, String>): String =
        parameters.map { entry ->
            "${URLEncoder.encode(entry.key, "UTF-8")}=${URLEncoder.encode(entry.value, "UTF-8")}"
        }.joinToString("&")

    protected fun handleResponse(json: JSONObject): JSONObject {
        // getBoolean throws JSONException when ok is missing or not a boolean, so such a reply
        // also fails; a false ok raises ApiError carrying the server's error string, or "generic"
        // when there is none.
        if (!json.getBoolean("ok")) {
            throw ApiError(json.optString("error", "generic"))
        } else {
            return json
        }
    }
    protected fun handleResponseWithWarnings(json: JSONObject): Pair<JSONObject, List<String>> {
        val data = handleResponse(json)
        val warnings = parseWarnings(json)

        return Pair(data, warnings)
    }

    /**
     * Throws JSONException if a reply with ok set to true has no data object.
     */
    protected fun handleResponseData(json: JSONObject): JSONObject = handleResponse(json).getJSONObject("data")

    /**
     * Warnings come from the top level of the reply, next to data, not from inside it.
     */
    protected fun handleResponseDataWithWarnings(json: JSONObject): Pair<JSONObject, List<String>> {
        val data = handleResponseData(json)
        val warnings = parseWarnings(json)

        return Pair(data, warnings)
    }

    private fun parseWarnings(json: JSONObject): List<String> {
        // A missing or non-array warnings field yields an empty list, and non-string entries are
        // skipped: ["a", 3, "b"] gives ["a", "b"].
        val jsonArray = json.optJSONArray("warnings")
        return if (jsonArray != null) {
            (0 until jsonArray.length()).mapNotNull { jsonArray.opt(it) as? String }
        } else {
            emptyList()
        }
    }

    companion object {
        internal const val TAG = "BaseApiClient"

        /**
         * Passing this as overrideBearer to post sends the request without an Authorization
         * header, even when the client holds a token.
         */
        const val FORCED_EMPTY_BEARER = ""

        /**
         * Shared by all clients once read; a null result is not cached, so the lookup is retried
         * on later calls.
         */
        private var _androidId: String? = null

        fun getAndroidId(): String? {
            if (_androidId == null) {
                _androidId =
                    SupercellId.presentingActivity?.let {
                        Settings.Secure.getString(
                            it.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    }
            }
            return _androidId
        }
    }
}
