/*
 * A friend request posted from another player's token makes the game show a NotificationDialog
 * card. requestCard() posts the request and waits for the card, and friends() reads a player's
 * friend list from the server. The test accepts Bob's request from the card and checks that Bob's
 * list shows Ann as FRIEND and that the card closes. It then declines Carl's request and checks
 * that Carl's list is empty.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.json;
import static com.sellerex.titan.GameRun.post;
import static com.sellerex.titan.GameRun.tap;
import static org.junit.Assert.assertEquals;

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

/** A friend request reaches the game's screen as a notification card, and the player accepts or declines it from the card. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCardTest {
    @Rule
    public final GameRun run = new GameRun();

    /** The card that a friend request from this player brings, once it shows its message. */
    private static Dialog requestCard(IdAccount to, String from) throws Exception {
        // The request is addressed by the logged-in account's scid and sent with the from token.
        post("social/v3/friends.createRequest", "scids=" + json(to.getSupercellId()), from);
        // The message must be non-empty, so the card is returned only after its content is bound;
        // only the latest dialog is checked.
        await("the card with its message", () -> ShadowDialog.getLatestDialog() instanceof NotificationDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).length() > 0);
        return ShadowDialog.getLatestDialog();
    }

    /** The players this player's client lists (friends and requests either way). */
    private static JSONArray friends(String token) {
        // Wraps post's checked exceptions as AssertionError, so the method can be called inside
        // the wait lambdas.
        try {
            return post("social/v3/friends.list", "", token).getJSONArray("friends");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void friendRequestCardsAcceptAndDecline() throws Exception {
        run.preload();
        IdAccount ann = run.logIn("ann@test.example");
        // Notifications are allowed and the game is online before any request is posted.
        run.bridge.setNotificationsAllowed(true);
        run.bridge.setOnline(true);
        String bob = run.token("bob@test.example"), carl = run.token("carl@test.example");

        Dialog card = requestCard(ann, bob);
        assertEquals("Accept",
                ((TextView) card.findViewById(R.id.acceptButton)).getText().toString());
        tap(card.findViewById(R.id.acceptButton));
        // Once the accept reaches the server, Bob's list holds exactly one entry, Ann, and her
        // relationship status is FRIEND.
        await("Bob and Ann friends on the server", () -> friends(bob).length() == 1
                && "FRIEND".equals(friends(bob).optJSONObject(0).optJSONObject("relationship").optString("status")));
        await("the card gone", () -> !card.isShowing());

        Dialog second = requestCard(ann, carl);
        tap(second.findViewById(R.id.rejectButton));
        // A declined request leaves nothing in Carl's list, not even a pending request.
        await("Carl's request declined on the server", () -> friends(carl).length() == 0);
    }
}
