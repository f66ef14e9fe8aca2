package com.sellerex.titan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.ui.MainActivity;
import com.sellerex.id.view.PinEntryView;
import com.sellerex.stubserver.StubServer;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The program as the tests drive it: the backend stand-in, GameApp started as Android would, and the bridge that the native game
 * calls. The SDK and libg live as long as the JVM, so start() leaves no account behind from an earlier test.
 */
public final class GameRun {
    public final StubServer server = new StubServer();
    public GameApp app;
    public SupercellId bridge;
    public MainActivity main;
    private ActivityController<MainActivity> controller;

    public GameRun start() throws Exception {
        server.start(443);
        app = Robolectric.buildActivity(GameApp.class).setup().get();
        bridge = new SupercellId();
        for (IdAccount a : bridge.getAccounts()) bridge.forgetAccount(a.getSupercellId(), a.getEmail());
        bridge.logOut();
        bridge.clearPendingLogin();
        bridge.init(false);
        return this;
    }

    /** The bridge's preload, until the manifest and the strings are in (an earlier test may have loaded them). */
    public void preload() throws InterruptedException {
        bridge.preload();
        com.sellerex.id.SupercellId sdk = com.sellerex.id.SupercellId.INSTANCE;
        await("the manifest and strings", () -> sdk.getRemoteConfigurationPromise$main().isCompleted()
                && !sdk.getSharedServices$main().getLocalAssets().getMissingLocalAssets().contains("/Localizations/en/SupercellID.strings"));
    }

    public void stop() throws Exception {
        if (bridge != null) { // the SDK outlives this test: offline, and no notification shown
            bridge.setOnline(false);
            bridge.setNotificationsAllowed(false);
            ShadowChoreographer.setPaused(true); // frames only as the clock moves, so a loader still showing can't hold it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the notification dialog's dismissal ends
        }
        server.stop();
    }

    /** The SDK's MainActivity, built from the intent that the bridge's last call started. */
    public MainActivity window() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        return main;
    }

    /** What Android does with the last window once it has finished: pauses, stops and destroys it. */
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The game opens a window. */
    public MainActivity open(String window) {
        bridge.openWindow(window, "");
        return window();
    }

    /** Logs the player in through the game's login window (e-mail, then the PIN from the server's log) and returns the account. */
    public IdAccount logIn(String email) throws InterruptedException {
        open("login");
        next();
        ((EditText) page().findViewById(R.id.emailEditText)).setText(email);
        next();
        ((PinEntryView) page().findViewById(R.id.pinEditText)).setPin(server.lastPin(email));
        next();
        assertTrue(page().findViewById(R.id.okButton).performClick()); // a forced login loads the account and closes the window
        await("the account in the game", () -> bridge.getCurrentAccount() != null && main.isFinishing());
        return bridge.getCurrentAccount();
    }

    /** The fragment in the window's body. */
    public Fragment body() {
        return main.getSupportFragmentManager().findFragmentById(R.id.body);
    }

    /** The current page of a flow (login, register, ...). */
    public View page() {
        int index = ((ViewPager) main.findViewById(R.id.flowPager)).getCurrentItem();
        return body().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.flowPager + ":" + index).requireView();
    }

    /** The page's OK, then the next page. */
    public void next() throws InterruptedException {
        ViewPager pager = main.findViewById(R.id.flowPager);
        int index = pager.getCurrentItem();
        assertTrue(page().findViewById(R.id.okButton).performClick());
        await("page " + (index + 2), () -> pager.getCurrentItem() > index);
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The first shown view under root whose text is text, or null. */
    public static View findText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Another player's own client logs in over the API and returns its scid token. */
    public String token(String email) throws Exception {
        post("ingame/account/login", "email=" + email, null);
        return post("ingame/account/login.confirm", "email=" + email + "&pin=" + server.lastPin(email), null).getString("scidToken");
    }

    /** Another player's own client: a form POST to the backend, answered with the envelope's data. */
    public static JSONObject post(String call, String form, String bearer) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://test.example/api/" + call).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("User-Agent", "scid/test (Android; squad-dev; robolectric)"); // names its game, as the SDK's does
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONObject("data");
    }

    public static String json(String value) {
        return URLEncoder.encode("[\"" + value + "\"]", UTF_8);
    }
}
