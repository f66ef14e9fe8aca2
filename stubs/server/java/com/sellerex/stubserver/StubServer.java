// Stands in for the SDK's backend, which can't be had here: accounts and login by e-mail and PIN, social
// (profiles, friends, invites, chat), presence, inventory, events, the asset CDN and the websocket, all answered
// from in-memory state. One TLS server on the loopback address serves test.example and cdn.test.example (pointed
// here by -Djdk.net.hosts.file) and dispatches on the path: /api (Api), /ws (Push), the rest (Assets).
// System properties: stubserver.keystore and stubserver.storepass (the TLS key store, default password
// "changeit"), stubserver.strings, stubserver.assetNames (see Assets), stubserver.games (comma-separated game
// codes; default "squad,laser,magic"), stubserver.maintenance (true: the manifest's conf turns the SDK's
// maintenance screen on; read at start), stubserver.sso and stubserver.backgroundTimeout (the conf's ssoLogin and
// backgroundTimeout; read at start) and stubserver.holdUploads (true: profile images uploaded meanwhile stay
// under review). A PIN is written to standard output, standing in for the e-mail.
package com.sellerex.stubserver;

import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationCustom;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationPromotion;
import com.sellerex.websocket.proxy.protocol.notifications.system.NotificationPing;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer {
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName()); // one line per request otherwise
    private final State state = new State();
    private final Jws jws = new Jws();
    private final Push push = new Push(state, jws);
    private final List<String> games = List.of(System.getProperty("stubserver.games", "squad,laser,magic").split(","));
    private final Api api = new Api(state, jws, push, games);
    private MockWebServer server;
    private Assets assets;

    public synchronized void start(int port) throws Exception {
        Assets assets = this.assets = new Assets(state, jws, games);
        char[] password = System.getProperty("stubserver.storepass", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance(new File(Objects.requireNonNull(System.getProperty("stubserver.keystore"), "stubserver.keystore")), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        QUIET.setLevel(Level.WARNING);
        MockWebServer s = new MockWebServer();
        s.setProtocols(List.of(Protocol.HTTP_1_1));
        s.useHttps(tls.getSocketFactory(), false);
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                s.takeRequest(0, TimeUnit.SECONDS); // the server keeps every request otherwise
                String path = request.getRequestUrl().encodedPath();
                try {
                    if (path.startsWith("/api/")) return api.handle(request);
                    if (path.equals("/ws")) return push.upgrade(request);
                    return assets.serve(request);
                } catch (Exception e) {
                    log(request.getRequestLine() + " failed: " + e);
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        s.start(InetAddress.getLoopbackAddress(), port);
        server = s;
        log("serving on port " + port);
    }

    public synchronized void stop() throws IOException {
        if (server != null) server.shutdown();
        server = null;
    }

    /** The last PIN made for an e-mail address (or phone number), or null. */
    public String lastPin(String identifier) {
        return state.lastPins.get(State.norm(identifier));
    }

    /** Stands in for a purchase in the game's store: a season pass (its id, and its English title as the store names it) for a
     *  game (its code, as "squad") in the account's inventory. */
    public void purchase(String email, String productId, String title, String game) {
        api.purchase(email, productId, title, "SEASON_PASS", game);
    }

    /** Stands in for the backend's live operations: a custom notification to an account (keys of the strings, a link, a logo image). */
    public void custom(String email, String messageKey, String link, String logoImageKey) {
        push.notify(account(email), NotificationMessage.newBuilder().setCustom(NotificationCustom.newBuilder()
                .setMessageKey(messageKey).setLink(link).setLogoImageKey(logoImageKey)));
    }

    /** The same for a promotion: its data (a link, the English texts, an icon) on the CDN, and the notification that names it. */
    public void promote(String email, String link, String message, String open, String dismiss) {
        String id = state.id(12), url = "https://cdn.test.example/promotions/" + id;
        state.promotions.put(id, Jws.obj("v2", Jws.obj("link", link, "iconUrl", url + ".png",
                "localizations", Jws.obj("en", Jws.obj("messageKey", message, "openKey", open, "dismissKey", dismiss)))).toString());
        push.notify(account(email), NotificationMessage.newBuilder().setPromotion(NotificationPromotion.newBuilder()
                .setToken(state.id(16)).setDataJsonUrl(url + ".json")));
    }

    /** The backend pings an account's game; returns the ping's token, which the game acknowledges. */
    public String ping(String email) {
        String token = state.id(16);
        push.notify(account(email), NotificationMessage.newBuilder().setPing(NotificationPing.newBuilder().setToken(token)));
        return token;
    }

    /** The events (show, dismiss, pong, ...) a client acknowledged for the notification with this token, in order. */
    public List<String> acknowledged(String token) {
        synchronized (state) {
            return List.copyOf(state.acks.getOrDefault(token, List.of()));
        }
    }

    private State.Account account(String email) {
        synchronized (state) {
            return Objects.requireNonNull(state.byEmail(email, false), email);
        }
    }

    /** Stands in for two players who made friends elsewhere: an account (made if new) per e-mail address with its name and an avatar. */
    public void befriend(String email, String name, String friendEmail, String friendName) {
        synchronized (state) {
            State.Account a = state.byEmail(email, true), b = state.byEmail(friendEmail, true);
            a.name = name;
            b.name = friendName;
            a.avatar = b.avatar = Assets.PORTRAITS.get(0);
            state.befriend(a, b);
        }
    }

    /** How many times the CDN has served an asset file, by its path under /assets/ (as "Android/mdpi/AccountIconBig.png"). */
    public int served(String path) {
        return assets.served(path);
    }

    /** The reports of other players' names and images so far, one line each: "<reporter's scid> reports <scid>: <name or image URL>". */
    public List<String> reports() {
        synchronized (state) {
            return List.copyOf(state.reports);
        }
    }

    public static void main(String[] args) throws Exception {
        new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[stubserver] " + line);
    }
}
