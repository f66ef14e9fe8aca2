package com.sellerex.id.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment;
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment;
import com.sellerex.id.ui.profile.ProfileFragment;
import com.sellerex.id.util.NormalizedError;
import com.sellerex.id.view.PinEntryView;
import com.sellerex.stubserver.StubServer;
import com.sellerex.titan.GameApp;
import com.sellerex.titan.SupercellId;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's windows as the game opens them, against the backend stand-in: the login flow and the profile with its friends. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final StubServer server = new StubServer();
    GameApp app;
    SupercellId bridge;
    MainActivity main;

    /** As the game starts: GameApp, then the bridge set up with no account (libg lives as long as the JVM). */
    @Before
    public void start() throws Exception {
        server.start(443);
        app = Robolectric.buildActivity(GameApp.class).setup().get();
        bridge = new SupercellId();
        for (IdAccount a : bridge.getAccounts()) bridge.forgetAccount(a.getSupercellId(), a.getEmail());
        bridge.logOut();
        bridge.clearPendingLogin();
        bridge.init(false);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** The game opens a window; the SDK starts its MainActivity. */
    MainActivity open(String window) {
        bridge.openWindow(window, "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    int pageIndex() {
        return ((ViewPager) main.findViewById(R.id.flowPager)).getCurrentItem();
    }

    /** The flow's current page. */
    View page() {
        Fragment flow = main.getSupportFragmentManager().findFragmentById(R.id.body);
        return flow.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.flowPager + ":" + pageIndex()).requireView();
    }

    void click(int id) {
        assertTrue(page().findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error popup's code; its OK dismisses it, which gives the page its buttons back. */
    String popup() throws InterruptedException {
        await("an error popup", () -> main.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
        ErrorDialogFragment dialog = (ErrorDialogFragment) main.getSupportFragmentManager().findFragmentByTag("errorDialog");
        String code = ((NormalizedError) dialog.requireArguments().getParcelable("error")).getIngameKey();
        dialog.requireView().findViewById(R.id.errorOkButton).performClick();
        await("the popup to close", () -> main.getSupportFragmentManager().findFragmentByTag("errorDialog") == null);
        assertTrue(page().findViewById(R.id.okButton).isEnabled());
        return code;
    }

    static boolean dimmed(View button) {
        return Color.alpha(((Button) button).getCurrentTextColor()) != 255;
    }

    @Test
    public void emailThenPinAgainstTheBackend() throws Exception {
        main = open("login");
        assertEquals(0, pageIndex());
        click(R.id.okButton);
        await("the email page", () -> pageIndex() == 1);

        EditText email = page().findViewById(R.id.emailEditText);
        View ok = page().findViewById(R.id.okButton), valid = page().findViewById(R.id.validImageView);
        click(R.id.okButton);
        assertEquals("missing_required_data", popup());
        email.setText(" abc ");
        assertTrue(dimmed(ok));
        assertEquals(View.GONE, valid.getVisibility());
        click(R.id.okButton);
        assertEquals("invalid_email_address", popup());
        assertEquals(1, pageIndex());

        email.setText("ann@test.example ");
        assertFalse(dimmed(ok));
        assertEquals(View.VISIBLE, valid.getVisibility());
        click(R.id.okButton);
        await("the PIN page", () -> pageIndex() == 2);
        String pin = server.lastPin("ann@test.example");
        assertNotNull(pin);

        PinEntryView pinEntry = page().findViewById(R.id.pinEditText);
        pinEntry.setPin(pin.substring(0, 5));
        assertTrue(dimmed(page().findViewById(R.id.okButton)));
        click(R.id.okButton);
        assertEquals("invalid_pin", popup());
        pinEntry.setPin(pin.equals("000000") ? "111111" : "000000");
        click(R.id.okButton);
        assertEquals("invalid_pin", popup());
        assertEquals(2, pageIndex());
        pinEntry.setPin(pin);
        assertFalse(dimmed(page().findViewById(R.id.okButton)));
        click(R.id.okButton);
        await("the confirm page", () -> pageIndex() == 3);
        assertEquals(View.VISIBLE, page().findViewById(R.id.gameAccountContainer).getVisibility());
    }

    @Test
    public void loggedInProfileShowsAFriendTheServerKnows() throws Exception {
        server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        main = open("login");
        click(R.id.okButton);
        await("the email page", () -> pageIndex() == 1);
        ((EditText) page().findViewById(R.id.emailEditText)).setText("ann@test.example");
        click(R.id.okButton);
        await("the PIN page", () -> pageIndex() == 2);
        ((PinEntryView) page().findViewById(R.id.pinEditText)).setPin(server.lastPin("ann@test.example"));
        click(R.id.okButton);
        await("the confirm page", () -> pageIndex() == 3);
        click(R.id.okButton); // a login the game asks for loads the account and closes the window
        await("the account in the game", () -> bridge.getCurrentAccount() != null && main.isFinishing());

        main = open("");
        await("the profile", () -> main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof ProfileFragment);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        await("Bob in the friends list", () -> {
            RecyclerView list = main.findViewById(R.id.friendsList);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.friendNameLabel);
                if (name != null && "Bob".contentEquals(name.getText())) return true;
            }
            return false;
        });
        assertEquals("Ann", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());

        // The profile's add-friends button, and the game's add-friends window, with the profile already known.
        main.findViewById(R.id.addFriendsButton).performClick();
        await("invite friends", () -> main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof InviteFriendsFragment);
        main = open("add-friends");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof IngameAddFriendsFragment);
        assertEquals("Ann", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
    }
}
