/*
 * Befriends Ann with Bob and Cy and marks both of them and the game online. The game then opens
 * the invite window for a squad battle room, and once both names are listed the invite-all button
 * is tapped. The test waits for the game's kept "invited" value to change and checks that it holds
 * two entries.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.sellerex.id.R;
import com.sellerex.id.ui.MainActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game opens the invite-to-play window; the player invites the friends who are online, and the game hears of it. */
@RunWith(RobolectricTestRunner.class)
public class InviteToPlayTest {
    @Rule
    public final GameRun run = new GameRun();

    @Test
    public void twoOnlineFriendsAreListedAndInvitedToPlay() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.server.befriend("ann@test.example", "Ann", "cy@test.example", "Cy");
        run.preload();
        run.logIn("ann@test.example");
        run.online("bob@test.example");
        run.online("cy@test.example");
        run.bridge.setOnline(true);

        // The invite type and room id are passed as given; the window showing the list is then
        // fetched with run.window().
        run.bridge.openInviteToPlay("squad_battle", "room-42");
        MainActivity main = run.window();
        View root = main.getWindow().getDecorView();
        await("Bob and Cy listed", () -> findText(root, "Bob") != null && findText(root, "Cy") != null);

        // The current value is kept so the wait below notices a new one: it compares references,
        // so any newly stored array counts, even one with equal content.
        Object before = GameRun.kept("invited");
        GameRun.tap(main.findViewById(R.id.invite_all_button));
        await("invitedToPlay in the game", () -> GameRun.kept("invited") != before);
        // Two entries, one each for Bob and Cy.
        assertEquals(2, ((String[]) GameRun.kept("invited")).length);
    }
}
