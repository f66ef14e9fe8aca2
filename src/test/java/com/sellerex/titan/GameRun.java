package com.sellerex.titan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.ui.FlowFragment;
import com.sellerex.id.ui.MainActivity;
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment;
import com.sellerex.id.util.NormalizedError;
import com.sellerex.id.view.PinEntryView;
import com.sellerex.stubserver.StubServer;
import com.sellerex.websocket.proxy.protocol.ClientToken;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program as the tests drive it: the backend stand-in, GameApp started as Android would, and the bridge that the native game
 * calls. The SDK and libg live as long as the JVM, so start() leaves no account behind from an earlier test. As a test's @Rule,
 * it starts before each test and stops after it.
 */
public final class GameRun extends ExternalResource {
    public final StubServer server = new StubServer();
    public GameApp app;
    public SupercellId bridge;
    public MainActivity main;
    private static final File LIBG_LOG = new File(System.getenv("LIBG_LOG"));
    private long libgMark = LIBG_LOG.length();
    private Fragment lastPopup;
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

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void stop() throws Exception {
        if (bridge != null) { // the SDK outlives this test: offline, and no notification shown
            bridge.setOnline(false);
            bridge.setNotificationsAllowed(false);
            ShadowChoreographer.setPaused(true); // frames only as the clock moves, so a loader still showing can't hold it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the notification dialog's dismissal ends
        }
        if (ShadowDialog.getLatestDialog() != null) { // nor a notification dialog left open, which the SDK would reuse
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (main != null) main.finish(); // nor a window left open, which holds back the notifications shown only without one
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

    /** The player leaves the window for another app and comes back: it is stopped and started again. */
    public void leaveAndReturn() {
        controller.pause().stop().restart().start().resume();
    }

    /** The game opens a window. */
    public MainActivity open(String window) {
        bridge.openWindow(window, "");
        return window();
    }

    /** Logs the player in through the game's login window (e-mail, then the PIN from the server's log) and returns the account. */
    public IdAccount logIn(String email) throws InterruptedException {
        return logIn(email, false);
    }

    /** The same, ticking "remember"; with remembered accounts the window opens on the profile selector, left by its log-in row. */
    public IdAccount logIn(String email, boolean remember) throws InterruptedException {
        open("login");
        if (body() instanceof ProfileSelectorFragment) {
            await("the log-in row", () -> loginRow() != null);
            tap(loginRow());
            awaitFlow(FlowFragment.class);
        }
        next();
        atRest(main.findViewById(R.id.flowPager));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // a young player's page restores a saved choice after 500 ms
        ((EditText) page().findViewById(R.id.emailEditText)).setText(email);
        if (((android.widget.Checkable) page().findViewById(R.id.rememberCheckBox)).isChecked() != remember) press(R.id.rememberCheckBoxRow);
        next();
        ((PinEntryView) page().findViewById(R.id.pinEditText)).setPin(server.lastPin(email));
        next();
        press(R.id.okButton); // a forced login loads the account and closes the window
        await("the account in the game", () -> bridge.getCurrentAccount() != null && main.isFinishing());
        return bridge.getCurrentAccount();
    }

    /** The profile selector's "log in with another account" row, or null while its list loads. */
    private View loginRow() {
        ViewGroup list = main.findViewById(R.id.profileList);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.buttonView);
            if (button != null && button.getTag(R.id.loginButton) != null) return button;
        }
        return null;
    }

    /** The window's next popup dialog (confirm, nickname, ...; not the last one, which may still fade out): its view, with this button. */
    public View popup(int button) throws InterruptedException {
        await("a popup with its button", () -> {
            Fragment popup = main.getSupportFragmentManager().findFragmentByTag("popupDialog");
            return popup != null && popup != lastPopup && popup.getView() != null && popup.requireView().findViewById(button) != null;
        });
        lastPopup = main.getSupportFragmentManager().findFragmentByTag("popupDialog");
        return lastPopup.requireView();
    }

    /** The window's error popup as the player reads it, "code | heading | text | button"; its button closes it. */
    public String errorPopup() throws InterruptedException {
        await("an error popup", () -> main.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("errorDialog");
        String read = ((NormalizedError) dialog.requireArguments().getParcelable("error")).getIngameKey();
        for (int id : new int[] {R.id.errorTitleTextView, R.id.errorTextTextView, R.id.errorOkButton})
            read += " | " + ((TextView) dialog.requireView().findViewById(id)).getText();
        View ok = dialog.requireView().findViewById(R.id.errorOkButton);
        await("the popup faded in", () -> dialog.requireView().getAlpha() == 1f); // a click before the popup's first frame can be lost
        tap(ok);
        await("the popup to close", () -> main.getSupportFragmentManager().findFragmentByTag("errorDialog") == null);
        return read;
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

    /** Waits for a flow of this kind in the body, with its current page there. */
    public void awaitFlow(Class<? extends FlowFragment> flow) throws InterruptedException {
        await(flow.getSimpleName(), () -> flow.isInstance(body()) && body().getView() != null && body().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.flowPager + ":" + ((ViewPager) main.findViewById(R.id.flowPager)).getCurrentItem()) != null);
    }

    /** The page's OK, then the next page. */
    public void next() throws InterruptedException {
        next(R.id.okButton);
    }

    /** The page's button, tapped once the page has come to rest in the pager, then the next page. */
    public void next(int button) throws InterruptedException {
        ViewPager pager = main.findViewById(R.id.flowPager);
        int index = pager.getCurrentItem();
        press(button);
        await("page " + (index + 2), () -> pager.getCurrentItem() > index);
    }

    /** A tap on the current page's button, once the flow's pager has come to rest. */
    public void press(int button) throws InterruptedException {
        atRest(main.findViewById(R.id.flowPager));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the page's transitions (300 ms) played, as a player waits
        View view = page().findViewById(button);
        int[] last = new int[2];
        await("the button in place", () -> { // the page no longer moving
            int[] at = new int[2];
            view.getLocationInWindow(at);
            boolean still = at[0] == last[0] && at[1] == last[1];
            last[0] = at[0];
            last[1] = at[1];
            return still;
        });
        tap(view);
    }

    /** Waits until the pager has scrolled to its page: a touch while it settles is taken by the pager, not by the page's button. */
    public static void atRest(ViewPager pager) throws InterruptedException {
        await("the pager at rest", () -> {
            pager.computeScroll(); // what each drawn frame does: the scroll moves on with the clock
            return scrollState(pager) == ViewPager.SCROLL_STATE_IDLE;
        });
    }

    /** The pager's scroll state. */
    private static int scrollState(ViewPager pager) {
        try {
            java.lang.reflect.Field state = ViewPager.class.getDeclaredField("mScrollState");
            state.setAccessible(true);
            return state.getInt(pager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The account protection flow from its intro to complete: e-mail PIN, recovery codes saved (once their notice, shown over the
     * page, is closed), a US phone and its PIN, confirm.
     */
    public void protectAccount(String email, String phone) throws InterruptedException {
        next(R.id.positive_button);
        ((PinEntryView) page().findViewById(R.id.pinEditText)).setPin(server.lastPin(email));
        next(R.id.positive_button);
        assertTrue(errorPopup().startsWith("enable_account_protection_recovery_codes | "));
        press(R.id.codesSavedCheckBoxRow);
        next(R.id.positive_button);
        ((EditText) page().findViewById(R.id.phoneEditText)).setText(phone);
        await("the region's flag", () -> ((ImageView) page().findViewById(R.id.region_flag)).getDrawable() instanceof BitmapDrawable flag
                && flag.getBitmap().getPixel(0, 0) != 0); // a picture, not blank
        next(R.id.positive_button);
        ((PinEntryView) page().findViewById(R.id.pinEditText)).setPin(server.lastPin("+1" + phone));
        next(R.id.positive_button);
        next(R.id.positive_button);
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits until the game (libg) has said a line containing text since this run began, and returns that line. */
    public String awaitGame(String text) throws Exception {
        String[] line = new String[1];
        await("libg: " + text, () -> (line[0] = gameSaid(text)) != null);
        return line[0];
    }

    /** From now on awaitGame and gameSaid read only what the game says after this call. */
    public void mark() {
        libgMark = LIBG_LOG.length();
    }

    /** The last line containing text that the game (libg) has said since this run began (or the last mark), or null. */
    public String gameSaid(String text) {
        try (RandomAccessFile log = new RandomAccessFile(LIBG_LOG, "r")) {
            log.seek(libgMark);
            byte[] said = new byte[(int) (log.length() - libgMark)];
            log.readFully(said);
            String found = null;
            for (String line : new String(said, UTF_8).split("\n")) if (line.contains(text)) found = line;
            return found;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A player's tap at the view's centre on screen, once it shows and is enabled and the SDK's window isn't between two screens (it
     * takes no touch then): a finger down, then up, given to its window, so a view lying over it takes it.
     */
    public static void tap(View view) throws InterruptedException {
        MainActivity window = null;
        for (Context c = view.getContext(); window == null && c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext())
            if (c instanceof MainActivity) window = (MainActivity) c;
        MainActivity in = window;
        await(view + " shown and enabled", () -> view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.isEnabled()
                && (in == null || !in.getBackStack$main().getTransitionInProgress()));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Waits until the view with this id under root shows the SDK's string for key (an EditText its hint), as the player reads it. */
    public static void awaitShows(View root, int id, String key) throws InterruptedException {
        String value = com.sellerex.id.SupercellId.INSTANCE.getSharedServices$main().getLocalAssets().instantString(key);
        await(key + " shown", () -> {
            TextView view = root.findViewById(id);
            return value != null && !value.isBlank() && view.isShown() && value.contentEquals(view instanceof EditText ? view.getHint() : view.getText());
        });
    }

    /** Another player's own client logs in over the API and returns its scid token. */
    public String token(String email) throws Exception {
        post("ingame/account/login", "email=" + email, null);
        return post("ingame/account/login.confirm", "email=" + email + "&pin=" + server.lastPin(email), null).getString("scidToken");
    }

    /** Another player's own client opens the game (a call that names its app, then the websocket), so its friends see it online. */
    public WebSocket online(String email) throws Exception {
        String token = token(email);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://test.example/api/social/v3/profile.get").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("User-Agent", "scid/1 (Android 15; squad-dev; stand-in)");
        c.getOutputStream().close();
        c.getInputStream().readAllBytes();
        byte[] client = ClientToken.newBuilder().setVersion(1).setAppToken("game").setAccountToken(token).build().toByteArray();
        Request ws = new Request.Builder().url("https://test.example/ws?token=" + Base64.getUrlEncoder().encodeToString(client)).build();
        return new OkHttpClient().newWebSocket(ws, new WebSocketListener() {});
    }

    /** What libg kept of the game's last delegate call of a kind ("invited", "friends", ...: names in stubs/libg/libg.c), or null. */
    public static native Object kept(String name);

    /** Changes a libg setting (LIBG_...) while the game runs; libg reads its settings at each call. */
    public static native void setting(String key, String value);

    /** Another player's own client: a form POST to the backend, answered with the envelope's data. */
    public static JSONObject post(String call, String form, String bearer) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://test.example/api/" + call).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("User-Agent", "scid/test (Android; squad-dev; robolectric)"); // names its game, as the SDK's does
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONObject("data");
    }

    /** The player's client logs in to squad with the unsigned game account token that squad's server gave it for player pid. */
    public static void playsSquad(String token, String pid) throws Exception {
        String account = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"alg\":\"none\"}".getBytes(UTF_8)) + "."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"pid\":\"" + pid + "\",\"pt\":\"squad-dev\"}").getBytes(UTF_8)) + ".";
        post("ingame/account/tokenLogin.confirm", "scid_token=" + token + "&application=squad-dev", account);
    }

    /** The statuses of a player's items, as the player's own client lists them ("AVAILABLE RECEIVE_COMPLETE ..."). */
    public static String itemStatuses(String token) {
        try {
            JSONArray items = post("inventory/v2/items.list", "", token).getJSONArray("items");
            StringBuilder statuses = new StringBuilder();
            for (int i = 0; i < items.length(); i++) statuses.append(items.getJSONObject(i).getJSONObject("status").getString("status")).append(' ');
            return statuses.toString().trim();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String json(String value) {
        return URLEncoder.encode("[\"" + value + "\"]", UTF_8);
    }
}
