/*
 * Checks the own profile's games through the UI: start() writes the season settings before each
 * test and stop() blanks the name and pass flag after it. squadPage() builds the shared scene: two
 * friends who play squad and one squad pass bought by Ann. It then logs in, opens the profile's
 * second tab, checks the squad row, taps it and returns the game page's view. Both tests begin
 * with squadPage(), which also stores Bob's token in the bob field that the donate test later uses
 * to read Bob's inventory on the server. friendRow() finds a top-friend row by walking up from a
 * label to its friendContainer.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.sellerex.id.R;
import com.sellerex.id.ui.ConfirmDialogFragment;
import com.sellerex.id.ui.game.GameFragment;
import com.sellerex.id.ui.game.donate.DonateFragment;
import com.sellerex.id.ui.profile.ProfileFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The own profile's games: the connected games tab, a game's page with its season, passes and top friends, and a pass donated. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GamesTest {
    @Rule
    public final GameRun run = new GameRun();
    /**
     * Bob's token; only squadPage() sets it, so it stays null in a test that doesn't call that
     * first.
     */
    private String bob;

    @Before
    public void start() throws Exception {
        // Read once, so both season bounds are measured from the same instant.
        long now = System.currentTimeMillis();
        GameRun.setting("LIBG_SEASON_NAME", "Season 7");
        // 86_400_000 ms is one day, so the season began a day ago and ends nine days from now,
        // which puts the current time inside it.
        GameRun.setting("LIBG_SEASON_START", Long.toString(now - 86_400_000L));
        GameRun.setting("LIBG_SEASON_END", Long.toString(now + 9 * 86_400_000L));
        GameRun.setting("LIBG_SEASON_PASS", "true");
    }

    @After
    public void stop() throws Exception {
        // Only the name and pass flag are blanked here; the start and end values stay until the
        // next start() writes them again.
        GameRun.setting("LIBG_SEASON_NAME", "");
        GameRun.setting("LIBG_SEASON_PASS", "");
    }

    /** Ann, Bob and Cat (no name yet, so no nickname in squad) are friends who play squad, Ann has bought a squad pass; she opens her profile's games tab and squad's page. */
    private View squadPage() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        // A null name gives Cat no nickname, which the first test checks through her row's hidden
        // game name container.
        run.server.befriend("ann@test.example", "Ann", "cat@test.example", null);
        bob = run.token("bob@test.example");
        String[] friends = {bob, run.token("cat@test.example")};
        // Gives each friend a squad account: i = 0 makes Bob "player-5" and i = 1 makes Cat
        // "player-6".
        for (int i = 0; i < friends.length; i++) GameRun.playsSquad(friends[i], "player-" + (5 + i));
        // This single pass is what the row's passes label "1" and the page's "You have 1 Squad
        // season pass" count.
        run.server.purchase("ann@test.example", "squad_pass_7", "Squad Pass", "squad");
        run.preload();
        run.logIn("ann@test.example");
        run.bridge.requestProfileInfo(); // as the game does after a login: its game account joins the profile
        // Waits for the game's report of two friends, matching Bob and Cat befriended above,
        // before any window opens.
        run.awaitGame("friends 2");

        run.open("");
        View root = run.main.getWindow().getDecorView();
        await("the profile", () -> run.body() instanceof ProfileFragment);
        // Child index 1 is the second tab; the next wait confirms the switch by the pager's
        // current item being 1.
        GameRun.tap(((ViewGroup) run.main.findViewById(R.id.tabs)).getChildAt(1));
        await("the games page", () -> ((ViewPager) run.body().requireView().findViewById(R.id.tab_pager)).getCurrentItem() == 1);
        // All three game names must be present before the row is searched, so the list has
        // finished filling.
        await("the games", () -> findText(root, "Squad") != null && findText(root, "Laser") != null
                && findText(root, "Magic") != null);
        // Climbs from the "Squad" label through its parents to the enclosing systemRowView row.
        View squad = findText(root, "Squad");
        while (squad.getId() != R.id.systemRowView) squad = (View) squad.getParent();
        // A copy that is never reassigned, so the lambdas below can capture it, which the loop
        // variable squad cannot.
        View row = squad;
        await("squad's pass", () -> "1".contentEquals(((TextView) row.findViewById(R.id.passesLabel)).getText()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkmark).getVisibility());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.systemNicknameLabel)).getText().toString());
        // Laser's label's direct parent is taken as its row here, and unlike Squad's its checkmark
        // must be gone.
        assertEquals(View.GONE, ((View) findText(root, "Laser").getParent()).findViewById(R.id.checkmark).getVisibility());
        // performClick returns true only when the row has a click listener that ran.
        assertTrue(row.performClick());
        await("squad's page", () -> run.body() instanceof GameFragment);
        return run.body().requireView();
    }

    @Test
    public void gamesTabAndGamePageShowSeasonPassesAndTopFriends() throws Exception {
        View page = squadPage();
        // Waits for the season state, the pass count from the single purchase and Bob among the
        // top friends.
        await("season, pass and Bob on the page", () -> findText(page, "Season pass active") != null
                && findText(page, "You have 1 Squad season pass") != null && findText(page, "Bob") != null);
        assertTrue(findText(page, "Top friends in Squad") != null);
        // awaitShows is given a view id and a string key, here for the season description and then
        // for the donate button.
        awaitShows(page, R.id.seasonDescription, "account_game_season_description");
        awaitShows(page, R.id.donateButton, "account_game_pass_donate_btn");
        View bobsRow = friendRow(page, true);
        await("Bob's squad nickname with squad's icon", () -> "Bob".contentEquals(((TextView) bobsRow.findViewById(R.id.friendPlayingNameLabel)).getText())
                && ((ImageView) bobsRow.findViewById(R.id.gameIconView)).getDrawable() != null);
        // Cat has no name, so her row hides its game name container; friendRow(page, false)
        // returns her row as the only other friend.
        assertEquals(View.GONE, friendRow(page, false).findViewById(R.id.gameNameContainer).getVisibility());
    }

    /** The game page's top-friend row of Bob, or of the other friend (Cat); null while Bob isn't shown. */
    private static View friendRow(View page, boolean bob) {
        // findText returns null while Bob is not shown yet; the loop then stops at null instead of
        // climbing.
        View row = findText(page, "Bob");
        while (row != null && row.getId() != R.id.friendContainer) row = (View) row.getParent();
        // For Bob, or when Bob's row wasn't found, the climb's result is returned as is, which may
        // be null.
        if (bob || row == null) return row;
        ViewGroup list = (ViewGroup) row.getParent();
        // Scans the siblings of Bob's row in the same parent and returns the first other
        // friendContainer; with only Bob and Cat listed, that is Cat's row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View other = list.getChildAt(i);
            if (other != row && other.getId() == R.id.friendContainer) return other;
        }
        // Reached only when Bob's row has no sibling friend row.
        throw new AssertionError("no other friend on the page");
    }

    @Test
    public void passDonatedFromTheGamePageMovesToTheFriend() throws Exception {
        View game = squadPage();
        await("the donate button", () -> findText(game, "Give a Squad season pass to a friend.") != null);
        // Climbs from the donate hint text to its passesContainer, so the button tapped is the one
        // in the passes section.
        View passes = findText(game, "Give a Squad season pass to a friend.");
        while (passes.getId() != R.id.passesContainer) passes = (View) passes.getParent();
        GameRun.tap(passes.findViewById(R.id.donateButton));
        await("Bob on the donate page", () -> run.body() instanceof DonateFragment && findText(run.body().requireView(), "Bob") != null);
        View page = run.body().requireView();
        // A one-element array lets the lambda hand the found button out of the wait.
        View[] donate = new View[1];
        await("Bob's row, as the list now shows it", () -> { // a refreshed list may have replaced the row found first
            View friend = findText(page, "Bob");
            while (friend != null && friend.getId() != R.id.friendContainer) friend = (View) friend.getParent();
            // The button is looked up again on every poll and kept only when it is shown, so the
            // tap goes to the current row's button.
            return friend != null && (donate[0] = friend.findViewById(R.id.donateButton)).isShown();
        });
        GameRun.tap(donate[0]);
        // The confirmation is the ConfirmDialogFragment under the "popupDialog" tag; its OK button
        // is clicked next.
        await("the confirmation", () -> run.main.getSupportFragmentManager().findFragmentByTag("popupDialog") instanceof ConfirmDialogFragment);
        assertTrue(((ConfirmDialogFragment) run.main.getSupportFragmentManager().findFragmentByTag("popupDialog")).requireView()
                .findViewById(R.id.okButton).performClick());

        await("the pass in Bob's inventory", () -> {
            try {
                // Reads Bob's inventory from the server with his token; exactly one item means the
                // donation arrived.
                JSONArray items = post("inventory/v2/items.list", "", bob).getJSONArray("items");
                return items.length() == 1;
            } catch (Exception e) {
                // post declares checked exceptions, so they are rethrown as AssertionError inside
                // the lambda.
                throw new AssertionError(e);
            }
        });
        // The single item is the donated pass: its product id is the one Ann bought, and the
        // status RECEIVE_PENDING shows Bob has not taken it yet.
        JSONObject gift = post("inventory/v2/items.list", "", bob).getJSONArray("items").getJSONObject(0);
        assertEquals("squad_pass_7", gift.getString("productId"));
        assertEquals("RECEIVE_PENDING", gift.getJSONObject("status").getString("status"));
        await("the pending donation on the donate page", () -> findText(page, "Pass sent") != null);
        // Goes back from the donate page to the game page, whose Bob row should now show the
        // pending state.
        run.main.onBackPressed();
        await("squad's page again", () -> run.body() instanceof GameFragment);
        // The expected label is read by its string key from the local assets instead of being
        // written out, and below it is compared ignoring case.
        String sent = com.sellerex.id.SupercellId.INSTANCE.getSharedServices$main().getLocalAssets().instantString("account_donate_friend_pending_donate");
        await("the pending donation on Bob's row", () -> {
            // The row is found again on every poll from the current body, since the game page
            // shown after going back is a fresh view.
            View row = friendRow(run.body().requireView(), true);
            return row != null && sent.equalsIgnoreCase(((TextView) row.findViewById(R.id.friendPlayingNameLabel)).getText().toString());
        });
    }
}
