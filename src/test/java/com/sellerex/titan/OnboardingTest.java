/*
 * Walks a new player through the onboarding. Eight accounts are made and listed in the
 * LIBG_INGAME_FRIENDS setting as the game's friends, then Ann logs in and the window opens on the
 * onboarding flow. The test goes through the intro, nickname and profile pages: a blank name is
 * refused and "Ann" is accepted. On the invite page it scrolls to the last row, ticks it and
 * continues. The server must then show Ann's request only at that friend's account; stop() blanks
 * the setting after the test.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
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
        // Eight friends, more than the invite page shows at once, so reaching the last one needs a
        // scroll.
        String[] tokens = new String[8]; // more than the page shows at once
        StringBuilder friends = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = run.token("friend" + i + "@test.example");
            // Entries are joined by ";" and fields by ","; for i = 0 the entry is
            // "game0,<scid>,player0,Real 0,,0", with the fifth field empty and the scid read from
            // the server.
            friends.append(i == 0 ? "" : ";").append("game").append(i).append(',')
                    .append(post("social/v3/profile.get", "", tokens[i]).getString("scid")).append(",player").append(i).append(",Real ").append(i).append(",,0");
        }
        GameRun.setting("LIBG_INGAME_FRIENDS", friends.toString());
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
        RecyclerView list = run.page().findViewById(R.id.friends_list);
        // Eight friends with a divider between each pair give 8 + 7 = 15 items.
        await("the friends on the invite page", () -> list.getAdapter().getItemCount() == 2 * tokens.length - 1); // with a divider between two
        // The flow pager is left to settle before the list is scrolled.
        GameRun.atRest(run.main.findViewById(R.id.flowPager));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // scrolled to the end
        // Runs the main looper's pending work, so the row scrolled to is laid out before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The last position holds a friend row, because dividers only sit between friends.
        View row = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).findViewById(R.id.friend_container);
        // The number after "player" in the row's name is the token index, since each name was
        // built as "player" + i; for example, "player3" points to tokens[3].
        int last = Integer.parseInt(((TextView) row.findViewById(R.id.friend_playing_name_label)).getText().toString().substring("player".length()));
        GameRun.tap(row);
        assertTrue("the last row ticked", ((Checkable) row.findViewById(R.id.select_friend)).isChecked()); // not the button over it
        run.press(R.id.profile_continue_button);

        // Polls the chosen friend's list until Ann's request has arrived.
        await("Ann's request at the last friend's", () -> {
            try {
                return post("social/v3/friends.list", "", tokens[last]).getJSONArray("friends").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONArray requests = post("social/v3/friends.list", "", tokens[last]).getJSONArray("friends");
        assertEquals(ann.getSupercellId(), requests.getJSONObject(0).getString("scid"));
        // The request is the only entry, it comes from Ann's scid, and on the friend's side its
        // status is REQUEST_RECEIVED.
        assertEquals("REQUEST_RECEIVED", requests.getJSONObject(0).getJSONObject("relationship").getString("status"));
        for (int i = 0; i < tokens.length; i++) // the other rows untouched: no request
            if (i != last) assertEquals(0, post("social/v3/friends.list", "", tokens[i]).getJSONArray("friends").length());
    }
}
