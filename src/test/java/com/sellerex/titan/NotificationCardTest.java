package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.json;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.ui.ingame.notification.NotificationDialog;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A friend request reaches the game's screen as a notification card, and the player accepts it from the card. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCardTest {
    @Rule
    public final GameRun run = new GameRun();

    @Test
    public void friendRequestCardAccepts() throws Exception {
        run.preload();
        IdAccount ann = run.logIn("ann@test.example");
        run.bridge.setNotificationsAllowed(true);
        run.bridge.setOnline(true);
        String bob = run.token("bob@test.example");
        post("social/v3/friends.createRequest", "scids=" + json(ann.getSupercellId()), bob);

        await("the card with its message", () -> ShadowDialog.getLatestDialog() instanceof NotificationDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).length() > 0);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Accept",
                ((TextView) card.findViewById(R.id.acceptButton)).getText().toString());
        assertTrue(card.findViewById(R.id.acceptButton).performClick());
        await("Bob and Ann friends on the server", () -> {
            try {
                JSONArray friends = post("social/v3/friends.list", "", bob).getJSONArray("friends");
                return friends.length() == 1 && "FRIEND".equals(friends.getJSONObject(0).getJSONObject("relationship").getString("status"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
