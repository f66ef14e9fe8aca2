/*
 * Drives the SDK's ingame settings client against a local MockWebServer over TLS, checking how it
 * turns the response envelope and HTTP status codes into results or exceptions. Each test queues a
 * reply in replies and then triggers a call. The dispatcher hands that reply to the next info.get
 * request and records the request in asked, so the test can check the headers the client sent.
 * Setup starts the TLS server before startSdk. await keeps idling the Robolectric main looper
 * while it waits, so work the SDK posts there can run.
 */
package com.sellerex.id;

import static com.sellerex.id.AccountStorageTest.SDK;
import static com.sellerex.id.AccountStorageTest.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellerex.id.api.ApiError;
import com.sellerex.id.api.ApiServerException;
import com.sellerex.id.model.IdInfo;
import java.io.File;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import kotlinx.coroutines.Deferred;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The API envelope and HTTP errors, served over TLS on 127.0.0.1:443 to the SDK's own clients (test.example). */
@RunWith(RobolectricTestRunner.class)
public class BaseApiClientTest {
    /**
     * One server per test instance, bound in serve and shut down in stop.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Replies queued by a test, taken in FIFO order by info.get requests only.
     */
    private final BlockingQueue<MockResponse> replies = new LinkedBlockingQueue<>();
    /**
     * Every info.get request the server received, in arrival order, so a test can read the headers
     * the client sent.
     */
    private final BlockingQueue<RecordedRequest> asked = new LinkedBlockingQueue<>();

    @Before
    public void serve() throws Exception {
        // If the property is missing, getProperty returns null and setup fails with a
        // NullPointerException before the server starts.
        char[] password = System.getProperty("stubserver.storepass").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password opens the keystore file and unlocks its private key, which
        // KeyManagerFactory.init needs as the key password.
        keys.init(KeyStore.getInstance(new File(System.getProperty("stubserver.keystore")), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the provider defaults; the key
        // managers let the server present its certificate.
        tls.init(keys.getKeyManagers(), null, null);
        // false: serve HTTPS directly rather than acting as a tunnelling proxy.
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() { // info.get gets the replies in turn; the rest (asset manifest, ...) 404
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse reply = null;
                // Only info.get takes from replies, so other requests the SDK sends (the asset
                // manifest and so on) can't use up a reply meant for the test.
                if (request.getPath().equals("/api/ingame/account/info.get")) {
                    asked.add(request);
                    // Blocks the server's dispatch thread for up to 10 seconds while the test
                    // queues a reply; a timeout gives null and then a 404.
                    reply = replies.poll(10, TimeUnit.SECONDS);
                }
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        // Started before startSdk, so requests the SDK sends while it starts reach a listening
        // server and get the 404 path.
        server.start(InetAddress.getLoopbackAddress(), 443);
        AccountStorageTest.startSdk();
    }

    @After
    public void stop() throws Exception {
        // Frees port 443 for the next test's server.
        server.shutdown();
    }

    /** Waits for d, running the UI thread meanwhile; its exception, or null. */
    private static Throwable await(Deferred<?> d) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about six seconds in all; each round idles the main looper so
        // callbacks posted there can run and complete d.
        for (int i = 0; i < 300 && !d.isCompleted(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after the loop, so work posted by the final completion still runs before
        // the check.
        ShadowLooper.idleMainLooper();
        // Fails the test instead of returning if d is still pending after the wait.
        assertTrue("still waiting", d.isCompleted());
        // Null on success; for a failed Deferred, the exception it completed with.
        return d.getCompletionExceptionOrNull();
    }

    /** info.get answered with body (HTTP 500 when null): the exception it ends in, or null. */
    private Throwable info(String body) throws Exception {
        // The reply is queued before the call, so the dispatcher finds it as soon as the request
        // arrives; a null body means HTTP 500 with no body.
        replies.add(body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body));
        return await(SDK.getSharedServices$main().getIngameSettingsApi().getInfo());
    }

    @Test
    public void envelopeWithOkFalseBecomesItsErrorCodeAndOkTrueGivesItsData() throws Exception {
        // With ok false and an error string, the result is an ApiError carrying that string; the
        // cast fails the test if a different exception type comes back.
        assertEquals("invalid_pin", ((ApiError) info("{\"ok\":false,\"error\":\"invalid_pin\"}")).getError());
        // Without an error field, the code falls back to generic.
        assertEquals("generic", ((ApiError) info("{\"ok\":false}")).getError());
        // A non-2xx status becomes an ApiServerException holding the status code, not an ApiError.
        assertEquals(500, ((ApiServerException) info(null)).getResponseCode());
        replies.add(new MockResponse().setBody("{\"ok\":true,\"data\":{\"connectedSystems\":[{\"system\":\"laser\"}]}}"));
        // getInfo is called directly rather than through info, so the Deferred is kept and its
        // data can be read after success.
        Deferred<IdInfo> ok = SDK.getSharedServices$main().getIngameSettingsApi().getInfo();
        assertNull(await(ok));
        // The data object is parsed into IdInfo, where connectedSystems becomes the list of system
        // names.
        assertEquals(List.of("laser"), ok.getCompleted().getConnectedSystems());
    }

    @Test
    public void unauthorizedBearerForgetsItsAccountWhileUnauthorizedWithoutBearerIsAServerError() throws Exception {
        String token = JwtUtilTest.token("{\"scid\":\"revoked-1\"}");
        // Starts logged out, so the account loaded next becomes the current one.
        SDK.logout();
        SDK.loadAccount$main("revoked@example.com", token, true);
        assertNotNull(account("revoked-1"));
        // Queued before the call, so the first info.get that requestConnectedGames sends gets the
        // 401.
        replies.add(new MockResponse().setResponseCode(401));
        SDK.requestConnectedGames();
        RecordedRequest request = asked.poll(10, TimeUnit.SECONDS);
        // The stored scid token is sent as a Bearer credential; a 401 on such a request is what
        // makes the SDK forget the account.
        assertEquals("Bearer " + token, request.getHeader("Authorization"));
        // Forgetting happens asynchronously, so this polls for about six seconds, idling the main
        // looper each round.
        for (int i = 0; i < 300 && account("revoked-1") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNull(account("revoked-1"));
        // Refreshes shared services, so getCurrentAccount reflects the logout that forgetting the
        // account caused.
        SDK.updateSharedServices$main();
        assertNull("logged out", SDK.getSharedServices$main().getCurrentAccount());

        // Now that the player is logged out, the next request carries no bearer, so the same 401
        // must surface as a plain ApiServerException.
        replies.add(new MockResponse().setResponseCode(401));
        Throwable noBearer = await(SDK.getSharedServices$main().getIngameSettingsApi().getInfo());
        assertEquals(401, ((ApiServerException) noBearer).getResponseCode());
        // No wait is needed: the request was recorded before its reply was served and the Deferred
        // completed.
        assertNull(asked.poll(0, TimeUnit.SECONDS).getHeader("Authorization"));
    }
}
