/*
 * Exercises the profile-selector window over the accounts the game keeps. Before each test the
 * game is preloaded and Ann's and Bob's profiles get names and an avatar, so their rows can be
 * found by name. row() climbs from a name to its profileAccountView, and remembered() looks an
 * account up among the bridge's accounts by scid. One test switches to Ann and forgets Bob. The
 * other logs Ann out from her own row, then logs in again and logs out from the settings, which
 * closes the window.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.ui.profile.ProfileFragment;
import com.sellerex.id.ui.settings.SettingsFragment;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's profile-selector window over two remembered accounts: switch, forget, log out; and log out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSelectorTest {
    @Rule
    public final GameRun run = new GameRun();

    @Before
    public void start() throws Exception {
        run.preload();
        // row() searches for these names; the avatar is set in the same request.
        post("social/v3/profile.set", "name=Ann&avatarImage=archer", run.token("ann@test.example"));
        post("social/v3/profile.set", "name=Bob&avatarImage=archer", run.token("bob@test.example"));
    }

    /** The selector's row of the account with this name. */
    private View row(String name) throws InterruptedException {
        // Waits for the name, then looks it up again and climbs to the enclosing account row.
        await(name + "'s row", () -> findText(run.body().requireView(), name) != null);
        View row = findText(run.body().requireView(), name);
        while (row.getId() != R.id.profileAccountView) row = (View) row.getParent();
        return row;
    }

    private boolean remembered(IdAccount account) {
        // Matches by scid, so a different IdAccount object for the same account still counts.
        for (IdAccount a : run.bridge.getAccounts()) if (a.getSupercellId().equals(account.getSupercellId())) return true;
        return false;
    }

    @Test
    public void switchToAnotherAccountThenForgetOne() throws Exception {
        IdAccount ann = run.logIn("ann@test.example", true);
        IdAccount bob = run.logIn("bob@test.example", true);

        run.open("profile-selector");
        run.mark();
        GameRun.tap(row("Ann"));
        run.awaitGame("loadAccount scid=" + ann.getSupercellId() + " email=ann@test.example");
        // Tapping Ann's row switches the game to her, as both the loadAccount line and the current
        // account show.
        assertEquals(ann.getSupercellId(), run.bridge.getCurrentAccount().getSupercellId());

        run.open("profile-selector");
        GameRun.tap(row("Bob").findViewById(R.id.deleteAccountButton));
        // The delete button opens a popup, found by its OK button, and confirming that popup
        // forgets Bob.
        GameRun.tap(run.popup(R.id.okButton).findViewById(R.id.okButton));
        run.awaitGame("forgetAccount scid=" + bob.getSupercellId());
        await("Bob's row gone", () -> findText(run.body().requireView(), "Bob") == null);
        // Only Bob leaves the kept accounts; Ann stays.
        assertTrue(!remembered(bob) && remembered(ann));
    }

    @Test
    public void logOutFromTheCurrentAccountsRowAndFromTheSettings() throws Exception {
        IdAccount ann = run.logIn("ann@test.example", true);
        run.open("profile-selector");
        run.mark();
        GameRun.tap(row("Ann").findViewById(R.id.deleteAccountButton)); // the current account's row logs out
        GameRun.tap(run.popup(R.id.okButton).findViewById(R.id.okButton));
        run.awaitGame("logOut");
        // Logging out clears the current account and also drops Ann from the kept accounts.
        assertTrue(run.bridge.getCurrentAccount() == null && !remembered(ann));

        run.logIn("ann@test.example");
        run.open("");
        await("the profile", () -> run.body() instanceof ProfileFragment);
        // performClick is true only when the settings button has a click listener.
        assertTrue(run.main.findViewById(R.id.profile_settings_button).performClick());
        await("the settings", () -> run.body() instanceof SettingsFragment && run.main.findViewById(R.id.logOutButton) != null);
        assertTrue(run.main.findViewById(R.id.logOutButton).performClick());
        run.mark();
        GameRun.tap(run.popup(R.id.okButton).findViewById(R.id.okButton));
        run.awaitGame("logOut");
        assertTrue(run.bridge.getCurrentAccount() == null);
        // The log-out from the settings is checked by the main activity finishing.
        await("the window closed", () -> run.main.isFinishing());
    }
}
