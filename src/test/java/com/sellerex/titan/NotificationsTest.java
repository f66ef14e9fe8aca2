/*
 * Cards and dialogs that the server pushes to the game while it is online, driven through a card's
 * touch listener and buttons. card() waits until the latest NotificationDialog shows a card that
 * contains a given text and takes touches. touch() plays a down, an optional move and an up on
 * that card, and dialog() waits for a shown dialog of a given class. start() sets the link prefix,
 * and stop() blanks it and the personalised offers flag after each test. The tests cover a request
 * heard before login, tapped cards opening a profile and links, and a swiped invite, a ping, a
 * purchase dialog and a gift from an unnamed player.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.json;
import static com.sellerex.titan.GameRun.post;
import static com.sellerex.titan.GameRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sellerex.id.IdShopDonation;
import com.sellerex.id.R;
import com.sellerex.id.ui.ingame.notification.NotificationDialog;
import com.sellerex.id.ui.ingame.notification.PurchasesReceivedDialog;
import com.sellerex.id.ui.authentication.AuthenticationFragment;
import com.sellerex.id.ui.publicprofile.PublicProfileFragment;
import com.sellerex.id.ui.tutorial.TutorialFragment;
import com.sellerex.id.util.HashTagCodeGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Notifications the backend pushes over the websocket, shown over the game as cards and dialogs; a card tapped or swiped away. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule
    public final GameRun run = new GameRun();

    @Before
    public void start() throws Exception {
        // The prefix that the custom card's and the promotion's links in
        // tappedCardsOpenWhatTheyName begin with.
        GameRun.setting("LIBG_LINK_PREFIX", "https://game.example/");
    }

    @After
    public void stop() throws Exception {
        GameRun.setting("LIBG_LINK_PREFIX", "");
        // Only one test sets personalised offers, but the flag is blanked after every test.
        GameRun.setting("LIBG_PERSONALISED_OFFERS", "");
    }

    /** The card whose message has text, once it is on top of the notifications and takes touches. */
    private static View card(String text) throws InterruptedException {
        View[] card = new View[1];
        // A card is taken only once it has a touch listener, so touch() never reads a null
        // listener; the array carries the found card out of the lambda.
        await("a card saying " + text, () -> (card[0] = shownCard(text)) != null && shadowOf(card[0]).getOnTouchListener() != null);
        return card[0];
    }

    private static View shownCard(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at, and only while it is a showing
        // NotificationDialog.
        if (!(dialog instanceof NotificationDialog) || !dialog.isShowing()) return null;
        ViewGroup cards = dialog.findViewById(R.id.root);
        // Each child of the dialog's root is one card; children without a message view are
        // skipped, and the first whose message contains the text is returned.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView message = cards.getChildAt(i).findViewById(R.id.messageTextView);
            if (message != null && message.getText().toString().contains(text)) return cards.getChildAt(i);
        }
        return null;
    }

    /** A finger on the card (off its buttons) that lifts where it went down, or after moving dx to the side. */
    private static void touch(View card, float dx) {
        View.OnTouchListener finger = shadowOf(card).getOnTouchListener();
        // All three events share this down time; the move comes 100 ms and the up 200 ms after it.
        long t = SystemClock.uptimeMillis();
        // The finger lands at (20, 20) in the card's own coordinates, off its buttons.
        finger.onTouch(card, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // With dx = 0 no move is sent, so the down and up at the same point make a tap; a dx of
        // 480 moves the finger to x = 500 and lifts it there.
        if (dx != 0) finger.onTouch(card, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20 + dx, 20, 0));
        finger.onTouch(card, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20 + dx, 20, 0));
    }

    private static <T extends Dialog> T dialog(Class<T> kind) throws InterruptedException {
        // Waits for a showing dialog of the given class, then returns the latest dialog cast to
        // it.
        await("the " + kind.getSimpleName(), () -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return kind.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void gameNotLoggedInHearsOfWaitingRequestsAndTheCardOpensTheLogin() throws Exception {
        String bob = run.token("bob@test.example");
        post("social/v3/profile.set", "name=Bob", bob);
        // The request names the game's account "player-1" instead of a scid, and it is posted
        // before the game even loads.
        post("social/v3/friends.createRequest", "appAccounts=" + json("player-1"), bob); // this game's account

        run.preload();
        run.bridge.setNotificationsAllowed(true);
        run.bridge.setOnline(true);
        // Tapping the card from Bob opens the window, which must then show the tutorial or the
        // login.
        touch(card("Bob"), 0);
        run.window();
        await("the way in to an account", () -> run.body() instanceof TutorialFragment || run.body() instanceof AuthenticationFragment);
    }

    @Test
    public void tappedCardsOpenWhatTheyName() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "cy@test.example", "Cy");
        // Set before preload, so the flag is in place when the game starts.
        GameRun.setting("LIBG_PERSONALISED_OFFERS", "true");
        run.preload();
        String ann = run.logIn("ann@test.example").getSupercellId();
        run.bridge.setNotificationsAllowed(true);
        run.bridge.setOnline(true);

        // A player without a name asks to be a friend: the card names him by his tag, and opens his profile.
        String bob = run.token("bob@test.example");
        post("social/v3/friends.createRequest", "scids=" + json(ann), bob);
        // Bob has no name, so the card shows his tag, which is his scid turned into a code by
        // HashTagCodeGenerator.
        String tag = HashTagCodeGenerator.INSTANCE.toCode(post("social/v3/profile.get", "", bob).getString("scid"));
        touch(card(tag), 0);
        run.window();
        await("his profile", () -> run.body() instanceof PublicProfileFragment && findText(run.main.getWindow().getDecorView(), tag) != null);
        // The profile window is closed before the live-operations cards arrive.
        run.bridge.closeWindow();

        // Live operations: a custom card and a promotion, each with a link the game takes.
        run.server.custom("ann@test.example", "ingame_purchases_received_popup_store", "https://game.example/event", "AccountIconBig.png");
        touch(card("Store"), 0);
        // awaitGame returns the game's matching line, which here must carry the link and the
        // result 1.
        assertEquals("libg: consumeLink https://game.example/event -> 1", run.awaitGame("consumeLink https://game.example/event"));
        run.server.promote("ann@test.example", "https://game.example/shop", "Half price today", "Open", "Later");
        // On the promotion it is the open button, not the card body, that takes the link.
        tap(card("Half price today").findViewById(R.id.openButton));
        run.awaitGame("consumeLink https://game.example/shop -> 1");
    }

    @Test
    public void inviteSwipedAwayPingAnsweredPurchaseShownAndAGiftFromAPlayerWithoutAName() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "cy@test.example", "Cy");
        // Dan has no name, which the gift check at the end relies on.
        run.server.befriend("ann@test.example", "Ann", "dan@test.example", null);
        run.preload();
        String ann = run.logIn("ann@test.example").getSupercellId();
        run.bridge.requestProfileInfo(); // as the game does after a login: the profile with its shop items
        run.bridge.setNotificationsAllowed(true);
        run.bridge.setOnline(true);

        run.online("cy@test.example");
        // Cy, who is online, invites Ann to a squad battle; the card's text names Cy and the game.
        post("social/v3/friends.sendInviteToPlay", "scids=" + json(ann) + "&inviteType=squad_battle", run.token("cy@test.example"));
        View invite = card("Cy invites you to a battle in Squad!");
        // Swiped sideways by the root view's full width; the wait then checks that the card is
        // detached.
        touch(invite, invite.getRootView().getWidth());
        await("the invite gone", () -> !invite.isAttachedToWindow());

        String ping = run.server.ping("ann@test.example");
        // Polls what the server has heard back for this ping until it contains "pong".
        await("the pong", () -> run.server.acknowledged(ping).contains("pong"));

        run.server.purchase("ann@test.example", "squad_pass", "Squad Pass", "squad");
        PurchasesReceivedDialog purchase = dialog(PurchasesReceivedDialog.class);
        assertEquals("Squad Pass", ((TextView) purchase.findViewById(R.id.productTitleTextView)).getText().toString());
        tap(purchase.findViewById(R.id.okButton));
        // After OK, the game is told of one received purchase.
        run.awaitGame("purchasesReceivedNotification 1");

        // A friend without a name gives Ann a pass while the game shows no notifications: the game gets it without a name
        // (as when it loads), so it names the giver itself.
        run.bridge.setNotificationsAllowed(false);
        // Dan's scid is read so that his gift can be picked out among the game's donations.
        String dan = run.token("dan@test.example"), danScid = post("social/v3/profile.get", "", dan).getString("scid");
        run.server.purchase("dan@test.example", "squad_pass", "Squad Pass", "squad");
        // Dan first buys a pass, then donates a squad season pass to Ann's scid.
        post("inventory/v2/items.donate", "scid=" + ann + "&itemType=SEASON_PASS&application=squad", dan);
        IdShopDonation[] gift = new IdShopDonation[1];
        await("Dan's pass in the game's donations", () -> {
            IdShopDonation[] kept = (IdShopDonation[]) GameRun.kept("donations");
            // A null array counts as not yet arrived; the last kept donation from Dan's scid is
            // the one taken.
            for (int i = 0; kept != null && i < kept.length; i++) if (kept[i].getFromScid().equals(danScid)) gift[0] = kept[i];
            return gift[0] != null;
        });
        // The donation carries no giver name, matching Dan having none.
        assertNull(gift[0].getFromName());
    }
}
