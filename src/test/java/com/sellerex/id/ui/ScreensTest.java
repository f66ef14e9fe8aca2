/*
 * Exercises the SDK's main window through GameRun. One test walks the login pager from its first
 * page through the email, PIN and confirm pages. The others cover the profile with its friends
 * list, the add-friends windows and the landscape layout. run.server is the test backend: tests
 * seed friendships in it and read issued PINs from it. run.open starts MainActivity at a route.
 * The helpers read the flow pager's current page and click on it, idling the main looper so each
 * result is visible at once.
 */
package com.sellerex.id.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.sellerex.id.R;
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment;
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment;
import com.sellerex.id.ui.profile.ProfileFragment;
import com.sellerex.id.view.PinEntryView;
import com.sellerex.titan.GameRun;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's windows as the game opens them, against the backend stand-in: the login flow and the profile with its friends. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final GameRun run = new GameRun();
    /**
     * The activity opened by the current test; pageIndex and the profile checks read from it.
     */
    MainActivity main;

    int pageIndex() {
        // The login flow is a ViewPager whose current item is the page number: 1 email, 2 PIN, 3
        // confirm.
        return ((ViewPager) main.findViewById(R.id.flowPager)).getCurrentItem();
    }

    View page() {
        return run.page();
    }

    void click(int id) {
        // Fails if the view has no click listener.
        assertTrue(page().findViewById(id).performClick());
        // Runs what the click posted, so the next assertion sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error popup as the player reads it (GameRun.errorPopup); its OK gives the page its buttons back. */
    String popup() throws InterruptedException {
        String read = run.errorPopup();
        // Checked after the popup is read, to show the page accepts another attempt.
        assertTrue(page().findViewById(R.id.okButton).isEnabled());
        return read;
    }

    /**
     * What popup reads for a rejected PIN: error code, title, message and button text, joined by "
     * | ".
     */
    static final String WRONG_PIN = "invalid_pin | Wrong PIN | That PIN code isn't right. Check the code we sent you and try again. | OK";

    static boolean dimmed(View button) {
        // Enabled text is fully opaque, so any other alpha means the button is drawn dimmed; a
        // dimmed button still submits when clicked.
        return Color.alpha(((Button) button).getCurrentTextColor()) != 255;
    }

    @Test
    public void emailThenPinAgainstTheBackend() throws Exception {
        main = run.open("login");
        assertEquals(0, pageIndex());
        click(R.id.okButton);
        await("the email page", () -> pageIndex() == 1);

        EditText email = page().findViewById(R.id.emailEditText);
        View ok = page().findViewById(R.id.okButton), valid = page().findViewById(R.id.validImageView);
        // OK on an empty field still submits and yields missing_required_data.
        click(R.id.okButton);
        assertTrue(popup().startsWith("missing_required_data | "));
        // A non-address with spaces around it: the button dims and the valid tick stays hidden.
        email.setText(" abc ");
        assertTrue(dimmed(ok));
        assertEquals(View.GONE, valid.getVisibility());
        click(R.id.okButton);
        assertEquals("invalid_email_address | Invalid email | That email address doesn't look right. Check it and try again. | OK", popup());
        assertEquals(1, pageIndex());

        // A trailing space is accepted here, so surrounding whitespace doesn't block a valid
        // address.
        email.setText("ann@test.example ");
        assertFalse(dimmed(ok));
        assertEquals(View.VISIBLE, valid.getVisibility());
        click(R.id.okButton);
        await("the PIN page", () -> pageIndex() == 2);
        // The PIN the server issued for this address, read straight from the server.
        String pin = run.server.lastPin("ann@test.example");
        assertNotNull(pin);

        PinEntryView pinEntry = page().findViewById(R.id.pinEditText);
        // Five digits, one short of a full PIN: the button dims, and submitting still gets the
        // wrong-PIN popup.
        pinEntry.setPin(pin.substring(0, 5));
        assertTrue(dimmed(page().findViewById(R.id.okButton)));
        click(R.id.okButton);
        assertEquals(WRONG_PIN, popup());
        // A full six-digit PIN that is sure to differ from the issued one.
        pinEntry.setPin(pin.equals("000000") ? "111111" : "000000");
        click(R.id.okButton);
        assertEquals(WRONG_PIN, popup());
        assertEquals(2, pageIndex());
        pinEntry.setPin(pin);
        assertFalse(dimmed(page().findViewById(R.id.okButton)));
        click(R.id.okButton);
        await("the confirm page", () -> pageIndex() == 3);
        assertEquals(View.VISIBLE, page().findViewById(R.id.gameAccountContainer).getVisibility());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for both friends' rows
    public void loggedInProfileShowsAFriendTheServerKnows() throws Exception {
        // Friendships are seeded on the server before login, so the first friends fetch sees them.
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.server.befriend("ann@test.example", "Ann", "cat@test.example", null); // no name yet: listed after Bob
        run.logIn("ann@test.example");

        main = run.open("");
        await("the profile", () -> main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof ProfileFragment);
        // The first tab opens the friends list.
        GameRun.tap(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0));
        await("Bob, then the nameless friend, in the friends list", () -> {
            RecyclerView list = main.findViewById(R.id.friendsList);
            List<String> names = new ArrayList<>();
            // Only attached rows are counted; list is null until the friends page is inflated.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.friendNameLabel);
                if (name != null) names.add(name.getText().toString());
            }
            // The second row must have a non-empty label even though that friend has no name.
            return names.size() == 2 && names.get(0).equals("Bob") && !names.get(1).isEmpty();
        });
        assertEquals("Ann", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
        awaitShows(main.findViewById(R.id.profile_content), R.id.online_status_text, "account_profile_online_status");
        await("the settings and messages icons", () -> ((ImageView) main.findViewById(R.id.profile_settings_button)).getDrawable() != null
                && ((ImageView) main.findViewById(R.id.profile_messages_button)).getDrawable() != null);

        // The profile's add-friends button, and the game's add-friends window, with the profile already known.
        GameRun.tap(main.findViewById(R.id.addFriendsButton));
        await("invite friends", () -> main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof InviteFriendsFragment);
        // Opening add-friends replaces main; the profile name is asserted with no wait, so it must
        // already be known.
        main = run.open("add-friends");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof IngameAddFriendsFragment);
        assertEquals("Ann", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
        awaitShows(main.findViewById(R.id.body), R.id.friend_requests_label, "ingame_friend_requests_heading");
    }

    @Test
    public void profileOpensInLandscapeWithItsHead() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.logIn("ann@test.example");

        // The configuration is switched before opening, so the activity inflates its landscape
        // layout.
        RuntimeEnvironment.setQualifiers("+land"); // the game turned sideways
        main = run.open("");
        // In landscape a separate head holds the name and online indicator, and the indicator must
        // be laid out with a width.
        await("the profile's head beside it", () -> main.findViewById(R.id.head_profile_name) instanceof TextView name && "Ann".contentEquals(name.getText())
                && main.findViewById(R.id.head_online_status_indicator).getWidth() > 0);
        // No profile picture inside the body, so in this layout it sits in the head.
        assertNull("the body holds the pages alone", main.findViewById(R.id.body).findViewById(R.id.profile_image));
        int[] navigation = new int[2], body = new int[2];
        await("the navigation strip over the body alone, off the head's picture", () -> {
            main.findViewById(R.id.navigation).getLocationOnScreen(navigation);
            main.findViewById(R.id.body).getLocationOnScreen(body);
            // The same left edge means the navigation strip spans only the body, and body[0] > 0
            // means the body starts to the right of the head.
            return navigation[0] == body[0] && body[0] > 0;
        });
    }
}
