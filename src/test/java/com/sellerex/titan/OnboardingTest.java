package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new player whose game knows in-game friends goes through the onboarding and invites them from its last page. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Rule
    public final GameRun run = new GameRun();

    @After
    public void stop() throws Exception {
        GameRun.setting("LIBG_INGAME_FRIENDS", "");
    }

    @Test
    public void newPlayerInvitesTheGamesFriendsFromTheOnboarding() throws Exception {
        String bob = run.token("bob@test.example");
        String bobScid = post("social/v3/profile.get", "", bob).getString("scid");
        String dan = run.token("dan@test.example");
        GameRun.setting("LIBG_INGAME_FRIENDS", "bob-game," + bobScid + ",bobby,Bob Real,,0;dan-game,"
                + post("social/v3/profile.get", "", dan).getString("scid") + ",danny,Dan Real,,0");
        run.preload();
        IdAccount ann = run.logIn("ann@test.example");

        run.open("");
        await("the onboarding", () -> run.main.findViewById(R.id.flowPager) != null);
        run.next(R.id.intro_continue_button);
        ((EditText) run.page().findViewById(R.id.nickname_edit_text)).setText(" ");
        run.press(R.id.nickname_continue_button);
        assertEquals("profile_name_too_short | Name too short | This name is too short. Please choose a longer one. | OK", run.errorPopup());
        ((EditText) run.page().findViewById(R.id.nickname_edit_text)).setText("Ann");
        run.next(R.id.nickname_continue_button);
        awaitShows(run.page(), R.id.profile_continue_button, "onboarding_profile_continue");
        run.next(R.id.profile_continue_button);
        await("Bob on the invite page", () -> findText(run.page(), "bobby") != null);
        View row = findText(run.page(), "bobby");
        while (row.getId() != R.id.friend_container) row = (View) row.getParent();
        GameRun.atRest(run.main.findViewById(R.id.flowPager));
        GameRun.tap(row); // ticks the row's checkbox
        run.press(R.id.profile_continue_button);

        await("Ann's request at Bob's", () -> {
            try {
                return post("social/v3/friends.list", "", bob).getJSONArray("friends").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONArray friends = post("social/v3/friends.list", "", bob).getJSONArray("friends");
        assertEquals(ann.getSupercellId(), friends.getJSONObject(0).getString("scid"));
        assertEquals("REQUEST_RECEIVED", friends.getJSONObject(0).getJSONObject("relationship").getString("status"));
        assertEquals(0, post("social/v3/friends.list", "", dan).getJSONArray("friends").length()); // Dan's row untouched: no request
    }
}
