package com.sellerex.titan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.ui.MainActivity;
import com.sellerex.id.ui.ingame.notification.NotificationDialog;
import com.sellerex.id.view.PinEntryView;
import com.sellerex.stubserver.StubServer;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A new player logs in from the game against the backend stand-in, then hears of a friend request over the websocket. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final StubServer server = new StubServer();
    private MainActivity main;
    private SupercellId bridge;

    @Before
    public void start() throws Exception {
        server.start(443);
    }

    @After
    public void stop() throws Exception {
        if (bridge != null) { // the SDK outlives this test: offline, and no notification shown
            bridge.setOnline(false);
            bridge.setNotificationsAllowed(false);
        }
        server.stop();
    }

    @Test
    public void newPlayerLogsInAndGetsAFriendRequestOverTheWebsocket() throws Exception {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        bridge = new SupercellId();
        for (IdAccount a : bridge.getAccounts()) bridge.forgetAccount(a.getSupercellId(), a.getEmail()); // libg lives as long as the JVM
        bridge.logOut();
        bridge.clearPendingLogin();
        bridge.init(false);
        bridge.preload();
        // The SDK is one object per JVM, so an earlier test's preload may have done this already.
        com.sellerex.id.SupercellId sdk = com.sellerex.id.SupercellId.INSTANCE;
        await("the manifest and strings", () -> sdk.getRemoteConfigurationPromise$main().isCompleted()
                && !sdk.getSharedServices$main().getLocalAssets().getMissingLocalAssets().contains("/Localizations/en/SupercellID.strings"));

        bridge.openWindow("login", "");
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        click(0);
        ((EditText) page(1).findViewById(R.id.emailEditText)).setText("ann@test.example");
        click(1);
        ((PinEntryView) page(2).findViewById(R.id.pinEditText)).setPin(server.lastPin("ann@test.example"));
        click(2);
        // The game's "login" window is a forced login: the account is loaded into the game, and the window closes.
        assertTrue(page(3).findViewById(R.id.okButton).performClick());
        await("the stored account", () -> bridge.getCurrentAccount() != null && main.isFinishing());
        IdAccount account = bridge.getCurrentAccount();
        assertEquals("ann@test.example", account.getEmail());

        // The game goes online; another player asks Ann to be friends.
        bridge.setNotificationsAllowed(true);
        bridge.setOnline(true);
        String bob = "bob@test.example";
        post("ingame/account/login", "email=" + bob, null);
        String token = post("ingame/account/login.confirm", "email=" + bob + "&pin=" + server.lastPin(bob), null).getString("scidToken");
        post("social/v3/friends.createRequest", "scids=" + URLEncoder.encode("[\"" + account.getSupercellId() + "\"]", UTF_8), token);
        await("the friend request notification", () -> ShadowDialog.getLatestDialog() instanceof NotificationDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).isShown());
    }

    private ViewPager pager() {
        return main.findViewById(R.id.flowPager);
    }

    private View page(int index) {
        return main.getSupportFragmentManager().findFragmentById(R.id.body).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.flowPager + ":" + index).requireView();
    }

    private void click(int index) throws InterruptedException {
        assertTrue(page(index).findViewById(R.id.okButton).performClick());
        await("page " + (index + 1), () -> pager().getCurrentItem() > index);
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The second player's own client: a form POST to the backend, answered with the envelope's data. */
    private static JSONObject post(String call, String form, String bearer) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://test.example/api/" + call).openConnection();
        c.setDoOutput(true);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONObject("data");
    }
}
