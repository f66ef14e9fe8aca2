/*
 * Drives the bridge that the native game calls, against the stub server, with a fresh GameRun for
 * each test. Results are checked in three places: lines the game logs, the value libg kept from
 * its last delegate call of a kind, and the reports the server stored. The first test sets up a
 * friendship and a pending request, logs Ann in, then asks for her profile, her connected games
 * and her friends' presences. The second asks for avatar pictures and sends two reports about Bob.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.json;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellerex.id.IdAccount;
import com.sellerex.id.IdConnectedGame;
import com.sellerex.id.IdFriend;
import com.sellerex.id.IdPresence;
import java.util.Arrays;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the game asks the SDK for through the bridge, and what reaches the game (libg) or the server. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    /**
     * As a rule, the run starts before each test and stops after it.
     */
    @Rule
    public final GameRun run = new GameRun();

    @Test
    public void profileFriendsBadgeGamesAndPresencesReachTheGame() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.preload();
        IdAccount ann = run.logIn("ann@test.example");
        // A third player, cy, sends Ann a friend request from his own client. Ann still has only
        // one friend, as "friends 1" below expects.
        post("social/v3/friends.createRequest", "scids=" + json(ann.getSupercellId()), run.token("cy@test.example"));

        run.bridge.requestProfileInfo();
        run.awaitGame("setProfile name=Ann");
        run.awaitGame("setNotificationBadge 0 1");
        run.awaitGame("friends 1");
        // kept returns the array libg kept from its last friends call; its only entry is Bob.
        assertEquals("Bob", ((IdFriend[]) GameRun.kept("friends"))[0].getName());

        run.bridge.requestConnectedGames(); // the session that the profile info began connected this game to Ann
        run.awaitGame("connectedGames 1");
        assertEquals("squad", ((IdConnectedGame[]) GameRun.kept("games"))[0].getSystemName());

        // The await below compares by reference, so any newly kept presences value ends it, even
        // one with equal content.
        Object before = GameRun.kept("presences");
        run.bridge.setOnline(true);
        await("the presences of Ann's friends", () -> GameRun.kept("presences") != before);
        // Bob's own client names its app and opens the websocket, so Ann's presences update with
        // him online.
        run.online("bob@test.example");
        run.awaitGame("updatePresences 1");
        assertTrue("Bob online", ((IdPresence[]) GameRun.kept("presences"))[0].getCurrentGameOnline());
    }

    @Test
    public void avatarImageDataAndReportsReachTheirEnds() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.preload();
        String ann = run.logIn("ann@test.example").getSupercellId();
        run.bridge.setOnline(true);

        run.bridge.requestImageDataForAvatarString("0,wizard,#112233,#445566");
        // 90 × 90 = 8100 pixels, and 32400 bytes gives 4 bytes per pixel.
        run.awaitGame("avatarImageData 0,wizard,#112233,#445566 32400 bytes 90x90");
        byte[] wizard = (byte[]) GameRun.kept("avatar");
        run.bridge.requestImageDataForAvatarString("0,knight,#112233,#445566");
        run.awaitGame("avatarImageData 0,knight,#112233,#445566 32400 bytes 90x90");
        assertFalse("two avatars, two pictures", Arrays.equals(wizard, (byte[]) GameRun.kept("avatar")));
        // A zero-filled array of the same length stands for a blank picture.
        assertFalse("not blank", Arrays.equals(new byte[wizard.length], wizard));
        run.bridge.requestImageDataForAvatarString("0,wizard,#FF0000,#00FF00");
        run.awaitGame("avatarImageData 0,wizard,#FF0000,#00FF00 32400 bytes 90x90");
        assertFalse("one avatar in two colourings, two pictures", Arrays.equals(wizard, (byte[]) GameRun.kept("avatar")));

        // Bob's scid comes from his own profile, read with his token.
        String bob = post("social/v3/profile.get", "", run.token("bob@test.example")).getString("scid");
        run.bridge.reportProfileName("Bob", bob);
        run.bridge.reportProfileImage("https://cdn.test.example/images/b.jpg", bob);
        // The reports arrive asynchronously and in no fixed order, so the test waits for the count
        // and then compares them as a set.
        await("both reports on the server", () -> run.server.reports().size() == 2);
        assertEquals(Set.of(ann + " reports " + bob + ": Bob", ann + " reports " + bob + ": https://cdn.test.example/images/b.jpg"), Set.copyOf(run.server.reports()));
    }
}
