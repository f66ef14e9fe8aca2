package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.json;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sellerex.id.IdAccount;
import com.sellerex.id.ui.MainActivity;
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment;
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment;
import com.sellerex.id.ui.publicprofile.PublicProfileFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's windows: the profile selector and the friend requests opened, closed and reopened; another player's public profile. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    @Rule
    public final GameRun run = new GameRun();

    /** The game closes its window, which then ends as Android ends a finished activity. */
    private void closeWindow() throws InterruptedException {
        MainActivity window = run.main;
        run.bridge.closeWindow();
        await("the window to finish", window::isFinishing);
        run.close();
    }

    private void shows(String window, Class<?> screen, String text) throws InterruptedException {
        await(text + " in the " + window + " window", () -> screen.isInstance(run.body())
                && findText(run.main.getWindow().getDecorView(), text) != null);
    }

    @Test
    public void gameOpensClosesAndReopensItsWindows() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "dan@test.example", "Dan"); // a name and an avatar: no onboarding
        run.preload();
        IdAccount ann = run.logIn("ann@test.example", true); // saved: the profile selector lists it
        String bob = run.token("bob@test.example");
        post("social/v3/profile.set", "name=Bob", bob);
        post("social/v3/friends.createRequest", "scids=" + json(ann.getSupercellId()), bob);

        run.open("profile-selector");
        shows("profile-selector", ProfileSelectorFragment.class, "Ann");
        awaitShows(run.main.getWindow().getDecorView(), R.id.envTextView, "environment_badge"); // a window outside production says so
        run.mark();
        closeWindow();
        run.awaitGame("windowDidDismiss");

        run.open("friend-requests");
        shows("friend-requests", IngameFriendRequestsFragment.class, "Bob");
        run.bridge.reopenWindow("profile-selector", ""); // a window is open: it stays as it is
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(run.app).getNextStartedActivity());
        closeWindow();
        run.bridge.reopenWindow("profile-selector", "");
        run.window();
        shows("profile-selector", ProfileSelectorFragment.class, "Ann");
        closeWindow();

        run.bridge.openPublicProfile(post("social/v3/profile.get", "", bob).getString("scid"), "");
        run.window();
        shows("public profile", PublicProfileFragment.class, "Bob");
    }
}
