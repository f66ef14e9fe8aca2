/*
 * Tests a logged-in player's settings flows against the stub server. These are changing the e-mail
 * with PINs sent to the old and the new address, and enabling, resetting and deactivating account
 * protection. The Before step gives the player a name and an avatar, logs in, opens the profile
 * and taps its settings button. Each flow is then started through the settings helper, which waits
 * until the last flow is gone. PINs come from the stub server's last message to each address, and
 * results are confirmed through profile.get.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.sellerex.id.R;
import com.sellerex.id.ui.FlowFragment;
import com.sellerex.id.ui.changeemail.ChangeEmailFlowFragment;
import com.sellerex.id.ui.deactivateaccountprotection.DeactivateAccountProtectionFlowFragment;
import com.sellerex.id.ui.enableaccountprotection.EnableAccountProtectionFlowFragment;
import com.sellerex.id.ui.settings.SettingsFragment;
import com.sellerex.id.view.PinEntryView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A logged-in player's settings: change the e-mail; reset, then deactivate the account protection. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEmailTest {
    @Rule
    public final GameRun run = new GameRun();

    @Before
    public void start() throws Exception {
        run.preload();
        // With a name and an avatar set on the server before login, the window opens on the
        // profile, where the settings button is.
        post("social/v3/profile.set", "name=Ann&avatarImage=archer", run.token("ann@test.example"));
        run.logIn("ann@test.example");
        run.open("");
        await("the profile", () -> run.main.findViewById(R.id.profile_settings_button) != null);
        GameRun.tap(run.main.findViewById(R.id.profile_settings_button));
    }

    /** The settings' button, once the profile has shown it and the last flow has left (a flow of the same kind would be reused). */
    private void settings(int button) throws InterruptedException {
        // The check covers all of the activity's fragments, not just the body's, so a flow still
        // animating out also holds the tap back.
        await("the settings", () -> run.body() instanceof SettingsFragment && run.main.findViewById(button) != null
                && run.main.findViewById(button).isShown()
                && run.main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FlowFragment));
        GameRun.tap(run.main.findViewById(button)); // a touch waits for the settings to have come in
    }

    /**
     * Each call fetches the profile again with a token for the given address, so it reads the
     * server's state at that moment.
     */
    private JSONObject profile(String email) throws Exception {
        return post("social/v3/profile.get", "", run.token(email));
    }

    @Test
    public void changeEmailWithPinsOfBothAddresses() throws Exception {
        settings(R.id.change_email_button);
        // The e-mail change starts behind a confirm popup, and its positive button opens the flow.
        GameRun.tap(run.popup(R.id.positive_button).findViewById(R.id.positive_button));
        run.awaitFlow(ChangeEmailFlowFragment.class);
        ((PinEntryView) run.page().findViewById(R.id.pinEditText)).setPin(run.server.lastPin("ann@test.example"));
        run.next(R.id.positive_button);
        ((EditText) run.page().findViewById(R.id.emailEditText)).setText("annie@test.example");
        run.next(R.id.positive_button);
        ((PinEntryView) run.page().findViewById(R.id.pinEditText)).setPin(run.server.lastPin("annie@test.example"));
        run.next(R.id.positive_button);
        awaitShows(run.page(), R.id.negative_button, "account_settings_change_email_confirm_button_negative");
        awaitShows(run.page(), R.id.positive_button, "account_settings_change_email_confirm_button_positive");
        run.next(R.id.positive_button);
        // The token is asked for the new address, so the account must now be found under it.
        assertEquals("annie@test.example", profile("annie@test.example").getJSONObject("identifier").getString("value"));
    }

    @Test
    public void resetThenDeactivateAccountProtection() throws Exception {
        settings(R.id.account_recovery_button);
        run.awaitFlow(EnableAccountProtectionFlowFragment.class);
        // The first enable uses one phone number. The reset below uses another, so the stored
        // value shows which number is current.
        run.protectAccount("ann@test.example", "2015550123");
        run.press(R.id.positive_button);

        settings(R.id.account_recovery_button);
        // With protection on, the recovery button opens a popup whose reset button starts the
        // enable flow again.
        GameRun.tap(run.popup(R.id.reset_button).findViewById(R.id.reset_button));
        run.awaitFlow(EnableAccountProtectionFlowFragment.class);
        run.protectAccount("ann@test.example", "2015550199");
        // The ten-digit number that was entered is stored with a +1 prefix, and it is the number
        // from the reset rather than the first one.
        assertEquals("+12015550199", profile("ann@test.example").getJSONObject("accountProtection")
                .getJSONObject("recoveryIdentifier").getString("value"));
        // Positive on the complete page leaves the flow, so the settings helper can find no
        // FlowFragment.
        run.press(R.id.positive_button);

        settings(R.id.account_recovery_button);
        GameRun.tap(run.popup(R.id.deactivate_button).findViewById(R.id.deactivate_button));
        run.awaitFlow(DeactivateAccountProtectionFlowFragment.class);
        // The first deactivation page is passed with positive before the PIN page appears.
        run.next(R.id.positive_button);
        ((PinEntryView) run.page().findViewById(R.id.pinEditText)).setPin(run.server.lastPin("ann@test.example"));
        run.next(R.id.positive_button);
        run.press(R.id.positive_button);
        // The server is polled rather than the UI, and checked exceptions from post are wrapped as
        // AssertionError for await.
        await("protection off at the server", () -> {
            try {
                return !profile("ann@test.example").has("accountProtection");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After deactivation, the window goes back to the settings fragment.
        await("back on the settings", () -> run.body() instanceof SettingsFragment);
    }
}
