/*
 * Drives a logged-in player's settings page through the UI and checks each change at the test
 * server, and for the nickname also in the game's callback. Ann's profile is set at the server
 * with her token before she logs in, and then the profile page and the settings page are opened.
 * click calls performClick directly. tap first waits for the sliding page to sit inside the window
 * and scrolls the view on screen, then taps like a player. opened reads the intent that a link
 * button started. The second tab's marketing switch and the News consent are checked through the
 * account settings call rather than the profile.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.google.android.material.tabs.TabLayout;
import com.sellerex.id.R;
import com.sellerex.id.ui.profile.ProfileFragment;
import com.sellerex.id.ui.settings.SettingsFragment;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A logged-in player's settings: nickname, the two switches, the links, and the marketing consents of the second tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final GameRun run = new GameRun();

    /**
     * performClick returns true only when a click listener ran, so the assertion fails on a view
     * with nothing attached.
     */
    private View click(int id) {
        View view = run.main.findViewById(id);
        assertTrue(view.performClick());
        return view;
    }

    /** A player's tap on the view (GameRun.tap), once its page has slid in and scrolled it into view. */
    private View tap(int id) throws InterruptedException {
        View view = run.main.findViewById(id);
        int[] at = new int[2];
        // The page slides in sideways, so the view counts as in place once both edges are inside
        // the root. For example, x 20 with width 300 in a 1080-wide root passes, and x -500 does
        // not.
        await("the page in place", () -> {
            view.getLocationInWindow(at);
            return at[0] >= 0 && at[0] + view.getWidth() <= view.getRootView().getWidth();
        });
        // Asks the scrolling parents to bring the whole view on screen at once, then idles the
        // main looper so the scroll is done before the tap lands.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        GameRun.tap(view);
        return view;
    }

    /** What a link button opened: a view of its URL. */
    private String opened(int button) {
        click(button);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call of
        // opened reads the intent of its own click.
        Intent intent = shadowOf(run.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Turns post's checked exception into an AssertionError so the call can run inside await's
     * conditions.
     */
    private static JSONObject server(String call, String token) {
        try {
            return post(call, "", token);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void nicknameSwitchesLinksAndConsentsReachTheServerAndTheGame() throws Exception {
        run.preload();
        String ann = run.token("ann@test.example");
        // Gives Ann a name and avatar at the server before login, so the settings page has a
        // nickname to change.
        post("social/v3/profile.set", "name=Ann&avatarImage=archer", ann);
        run.logIn("ann@test.example");
        run.open("");
        await("the profile", () -> run.body() instanceof ProfileFragment);
        click(R.id.profile_settings_button);
        await("the settings", () -> run.body() instanceof SettingsFragment && run.main.findViewById(R.id.change_name_button) != null);

        tap(R.id.change_name_button);
        View dialog = run.popup(R.id.continue_button);
        ((EditText) dialog.findViewById(R.id.nickname_edit_text)).setText("Annie");
        assertTrue(dialog.findViewById(R.id.continue_button).performClick());
        // The new name must reach the game as a setProfile callback before the switches are
        // touched.
        run.awaitGame("setProfile name=Annie");

        View page = run.body().requireView();
        awaitShows(page, R.id.onlineStatusLabel, "account_settings_online_status");
        awaitShows(page, R.id.receiveFriendRequestsLabel, "account_settings_receive_friend_requests");
        tap(R.id.onlineStatusSwitch);
        tap(R.id.receiveFriendRequestsSwitch);
        // the tab strip lies over the scrolled page, so no band stays where the strip slid up from
        assertEquals(run.main.findViewById(R.id.toolbar_wrapper).getTop(), run.main.findViewById(R.id.tab_pager).getTop());
        // Both flags must be true in the same wait; each tap sends only its own switch, so either
        // one may arrive later.
        await("the switches at the server", () -> server("social/v3/profile.get", ann).optBoolean("forcedOfflineStatus")
                && server("social/v3/profile.get", ann).optBoolean("blockIncomingFriendRequests"));
        // The nickname entered in the dialog is the one stored at the server.
        assertEquals("Annie", server("social/v3/profile.get", ann).getJSONObject("name").getString("name"));

        assertEquals("https://test.example/terms", opened(R.id.infoButtonTermsOfService));
        assertEquals("https://test.example/privacy", opened(R.id.infoButtonPrivacyPolicy));

        ((TabLayout) run.main.findViewById(R.id.toolbar_tabs)).getTabAt(1).select();
        // After selecting the second tab, the wait needs both the switch and the News row to be on
        // the page.
        await("the consents", () -> run.main.findViewById(R.id.generalSubscribeSwitch) != null
                && findText(run.body().requireView(), "News") != null);
        awaitShows(run.body().requireView(), R.id.generalSubscribeLabel, "account_settings_subscriptions_general");
        GameRun.atRest(run.main.findViewById(R.id.tab_pager)); // the pager's slide to this tab runs on drawn frames only
        // tap is used because the pager's slide must end before the switch counts as in place.
        tap(R.id.generalSubscribeSwitch);
        // The marketing permission is read from the account settings call, not from the profile.
        await("marketing at the server", () -> server("ingame/account/settings.get", ann).optBoolean("email_marketing_permission"));
        View news = findText(run.body().requireView(), "News");
        while (news.findViewById(R.id.consentCheckBox) == null) news = (View) news.getParent();
        assertTrue(news.findViewById(R.id.consentCheckBox).performClick());
        // Only the first entry of the server's scope consents is read.
        await("the news consent at the server", () -> server("ingame/account/settings.get", ann)
                .optJSONArray("marketing_scope_consents").optJSONObject(0).optBoolean("scope_consent"));
    }
}
