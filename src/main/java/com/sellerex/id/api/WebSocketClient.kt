/*
 * Keeps one OkHttp WebSocket open while `online` is true, signing in with a protobuf ClientToken
 * sent Base64-encoded in the "token" query parameter, and routes binary ServerMessage frames to
 * presence or notification handling. Setting `online` connects or disconnects, and every listener
 * callback first checks that its socket is still `ws`, so sockets dropped by disconnect or
 * replaced by a newer connect cause no reconnects. After a close or failure it reconnects after a
 * jittered delay that doubles per attempt up to 10 s. A timer started on open puts the delay back
 * to its initial value once a connection has lasted 10 s. Timer threads and OkHttp callback
 * threads all read and write `ws`, `reconnectDelay` and the two timers.
 */
package com.sellerex.id.api

import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.core.math.MathUtils
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.util.JwtUtil
import com.sellerex.websocket.proxy.protocol.ClientToken
import com.sellerex.websocket.proxy.protocol.Platform
import com.sellerex.websocket.proxy.protocol.ServerMessage
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

open class WebSocketClient(private var url: String, private var gameAccountToken: String?, private var scidToken: String?) {
    companion object {
        private const val RECONNECT_TIMER_RESET_DELAY = 10_000L // 10s
        private const val RECONNECT_DELAY_INITIAL = 100L
        private const val RECONNECT_DELAY_RANDOM = 1_000L
        private const val RECONNECT_DELAY_MAX = 10_000L
        private const val NORMAL_CLOSURE_STATUS = 1000
    }

    /**
     * Assigning the same value does nothing; a real change cancels any pending reconnect and
     * re-clamps the current delay before connecting or disconnecting.
     */
    var online = false
        set(value) {
            if (field != value) {
                field = value
                resetScheduledReconnect()

                if (online) {
                    connect()
                } else {
                    disconnect()
                }
            }
        }
    private var reconnectTimer: Timer? = null
    private var resetReconnectDelayTimer: Timer? = null
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .pingInterval(10, TimeUnit.SECONDS)
        .build()
    private var ws: WebSocket? = null
    /**
     * Base delay in ms for the next reconnect, kept between 100 and 10000 by
     * resetScheduledReconnect.
     */
    private var reconnectDelay = RECONNECT_DELAY_INITIAL

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // A socket that opens after it was dropped or replaced is closed at once, so only the
            // current `ws` stays open.
            if (webSocket != ws) {
                Log.d("WebSocketClient", "onOpen: close")
                webSocket.close(NORMAL_CLOSURE_STATUS, null)
                return
            }

            Log.d("WebSocketClient", "onOpen: $response")
            resetScheduledReconnect()
            // The delay is reset only if this connection survives 10 s, because disconnect cancels
            // this timer.
            scheduleResetReconnectDelay()

            if (SupercellId.sharedServices.configuration.webSocketPresenceEnable && SupercellId.sharedServices.presenceApi.bearer != null) {
                SupercellId.sharedServices.presences.getPresences()
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (webSocket != ws) return
            Log.d("WebSocketClient", "onMessage text: $text")
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            if (webSocket != ws) return
            this@WebSocketClient.onMessage(bytes.toByteArray())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Log.d("WebSocketClient", "onClosing: $code / $reason")
            // Answering the server's close completes the closing handshake so that onClosed
            // follows.
            webSocket.close(NORMAL_CLOSURE_STATUS, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.d("WebSocketClient", "onClosed: $code / $reason")

            // disconnect clears `ws` before closing, so a deliberate close returns here and
            // schedules no reconnect.
            if (webSocket != ws) return

            disconnect()
            scheduleReconnect()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.d("WebSocketClient", "onFailure: ${t.message} $response")

            if (webSocket != ws) return

            // With the token dropped, connect returns early until update supplies a new one, so
            // scheduled reconnects open nothing.
            if (response?.code() == 401) {
                invalidateToken()
            }
            disconnect()
            scheduleReconnect()
        }
    }

    private fun reconnect() {
        if (online) {
            Log.d("WebSocketClient", "reconnecting")
            disconnect()
            connect()
        }
    }

    private fun scheduleReconnect() {
        if (!online) return

        // Jitter adds 0 to 999 ms; with reconnectDelay 100 the wait falls between 100 and 1099 ms.
        val delay = reconnectDelay + (Math.random() * RECONNECT_DELAY_RANDOM).toLong()
        Log.d("WebSocketClient", "scheduleReconnect after $delay millis")

        reconnectTimer?.cancel()

        reconnectTimer = Timer("WebSocketClient.reconnect").apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Doubles the delay before reconnecting: 100, 200, 400 and so on up to 6400,
                    // then 12800 is clamped to 10000.
                    resetScheduledReconnect(reconnectDelay * 2)
                    reconnect()
                }
            }, delay)
        }
    }

    /**
     * Called with no argument it keeps the current delay, only clamping it, and drops any pending
     * reconnect timer.
     */
    private fun resetScheduledReconnect(delay: Long = reconnectDelay) {
        reconnectDelay = MathUtils.clamp(delay, RECONNECT_DELAY_INITIAL, RECONNECT_DELAY_MAX)

        reconnectTimer?.cancel()
        reconnectTimer = null
    }

    private fun scheduleResetReconnectDelay() {
        resetReconnectDelayTimer?.cancel()
        resetReconnectDelayTimer = Timer("WebSocketClient.resetReconnectDelay").apply {
            schedule(object : TimerTask() {
                override fun run() {
                    Log.d("WebSocketClient", "reset reconnect delay")
                    reconnectDelay = RECONNECT_DELAY_INITIAL
                    resetScheduledResetReconnectDelay()
                }
            }, RECONNECT_TIMER_RESET_DELAY)
        }
    }

    private fun resetScheduledResetReconnectDelay() {
        resetReconnectDelayTimer?.cancel()
        resetReconnectDelayTimer = null
    }

    /**
     * Does nothing if a socket already exists, the url is empty or there is no game account token.
     */
    protected open fun connect() {
        if (ws != null) return
        val baseUrl = url.takeIf { it.isNotEmpty() } ?: return
        val token = gameAccountToken ?: return

        val clientToken = ClientToken.newBuilder()
            .setVersion(1)
            .setSdkVersion(4885)
            .setPlatform(Platform.PLATFORM_ANDROID)
            .apply {
                // The Android id and the account token are set only when they are non-null.
                BaseApiClient.getAndroidId()?.let {
                    setAndroidId(it)
                }
            }
            .setAppToken(token).apply {
                this@WebSocketClient.scidToken?.let {
                    setAccountToken(it)
                }
            }
            .setLanguage(getAcceptLanguage(SupercellId.sharedServices.configuration.locale))
            .build()

        // URL_SAFE with NO_WRAP gives a single line using '-' and '_' in place of '+' and '/';
        // appendQueryParameter still percent-encodes any '=' padding.
        val encodedToken = Base64.encodeToString(clientToken.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val uriWithToken = Uri.parse(baseUrl).buildUpon().appendQueryParameter("token", encodedToken).build()

        Log.d("WebSocketClient", "connect")

        // Request.Builder.url throws on a URL it cannot parse; `ws` then stays null, so a later
        // connect can try again.
        val request = try {
            Request.Builder().url(uriWithToken.toString()).build()
        } catch (e: Exception) {
            Log.e("WebSocketClient", "failed to build request", e)
            return
        }
        ws = client.newWebSocket(request, listener)
    }

    private fun invalidateToken() {
        Log.d("WebSocketClient", "Remove unauthorized token")
        gameAccountToken = null
    }

    /**
     * Also cancels the delay-reset timer, so a connection that drops within 10 s keeps its grown
     * reconnect delay.
     */
    protected open fun disconnect() {
        resetScheduledResetReconnectDelay()
        ws?.let {
            Log.d("WebSocketClient", "disconnect")
            ws = null
            it.close(NORMAL_CLOSURE_STATUS, "Goodbye !")
        }
    }

    /**
     * A new url or scidToken, or a token that JwtUtil judges to belong to another user, reconnects
     * when online; a token for the same user is only stored for the next connect, and the open
     * socket is kept.
     */
    open fun update(url: String, gameAccountToken: String?, scidToken: String?) {
        if (this.url != url
            //token changed but not same user
            || !JwtUtil.areGameAccountTokensOfSameUser(this.gameAccountToken, gameAccountToken)
            || this.scidToken != scidToken
        ) {
            this.url = url
            this.gameAccountToken = gameAccountToken
            this.scidToken = scidToken
            reconnect()
        } else if (this.gameAccountToken != gameAccountToken) {
            this.gameAccountToken = gameAccountToken
        }
    }

    /**
     * Frames that fail to parse as ServerMessage are logged and dropped.
     */
    protected fun onMessage(bytes: ByteArray) {
        val serverMessage: ServerMessage
        try {
            serverMessage = ServerMessage.parseFrom(bytes)
        } catch (e: Exception) {
            Log.e("WebSocketClient", "Failed to parse server message", e)
            return
        }
        // A null data case returns, and any case other than presence or notification is ignored.
        when (serverMessage.dataCase ?: return) {
            ServerMessage.DataCase.PRESENCE -> {
                // Presence updates are dropped unless presence over the socket is enabled and the
                // presence API has a bearer, which is the same check onOpen makes before fetching
                // presences.
                if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable || SupercellId.sharedServices.presenceApi.bearer == null) return

                val presences = IdPresenceStatus.parse(serverMessage.presence.presencesList)
                Log.d("WebSocketClient", "Presences received: $presences")
                SupercellId.sharedServices.presences.update(presences, emptyList())
            }
            ServerMessage.DataCase.NOTIFICATION -> {
                // Notifications need an activity to present on as well as the notifications flag.
                val activity = SupercellId.presentingActivity ?: return
                if (!SupercellId.sharedServices.configuration.webSocketNotificationsEnabled) return

                Log.d("WebSocketClient", "Notification message received: kind ${serverMessage.notification.kindCase.name}")
                SupercellId.sharedServices.notificationQueue.handleNotification(activity, serverMessage.notification)
            }
            else -> return
        }
    }
}
