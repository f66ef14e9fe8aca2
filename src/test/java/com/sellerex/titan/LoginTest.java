package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.json;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;

import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.ui.ingame.notification.NotificationDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A new player logs in from the game against the backend stand-in, then hears of a friend request over the websocket. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final GameRun run = new GameRun();

    @Test
    public void newPlayerLogsInAndGetsAFriendRequestOverTheWebsocket() throws Exception {
        run.preload();
        IdAccount account = run.logIn("ann@test.example");
        assertEquals("ann@test.example", account.getEmail());
        run.awaitGame("loadAccount scid=" + account.getSupercellId() + " email=ann@test.example");

        // The game goes online; another player asks Ann to be friends.
        run.bridge.setNotificationsAllowed(true);
        run.bridge.setOnline(true);
        post("social/v3/friends.createRequest", "scids=" + json(account.getSupercellId()), run.token("bob@test.example"));
        await("the friend request notification", () -> ShadowDialog.getLatestDialog() instanceof NotificationDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).isShown());
    }
}
