package com.sellerex.titan;

import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend turns the player's invite to play down, and the game hears who did. */
@RunWith(RobolectricTestRunner.class)
public class InviteRejectedTest {
    @Rule
    public final GameRun run = new GameRun();

    @Test
    public void friendsRejectionReachesTheGame() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.preload();
        String ann = run.logIn("ann@test.example").getSupercellId();
        run.bridge.setOnline(true);

        String bob = run.token("bob@test.example");
        post("social/v3/friends.rejectInviteToPlay", "scid=" + ann, bob); // as Bob's game does when he swipes Ann's invite away
        String bobScid = post("social/v3/profile.get", "", bob).getString("scid");
        assertTrue(run.awaitGame("inviteToPlayRejected").contains("scid=" + bobScid + " "));
    }
}
