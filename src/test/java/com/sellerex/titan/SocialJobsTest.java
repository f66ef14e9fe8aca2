/*
 * Exercises a logged-in player's social features against the test server: chat in the SDK's window
 * and over the game, a public profile's error path and its action drop-down, muting invite cards,
 * and donation dialogs. Before each test the player list is preloaded, Ann and Bob are made
 * friends at the server, Ann logs in, and Bob's token is taken so the test can post as him.
 * Robolectric's Choreographer is then paused. Each of Bob's actions is a server post, and the test
 * waits on dialogs or fragments to show its effect. Helpers look up the window's popup fragment by
 * tag, find a laid-out view in any showing dialog, and wait until no animator is running.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.itemStatuses;
import static com.sellerex.titan.GameRun.json;
import static com.sellerex.titan.GameRun.post;
import static com.sellerex.titan.GameRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import com.sellerex.id.R;
import com.sellerex.id.ui.ConfirmDialogFragment;
import com.sellerex.id.ui.ErrorDialogFragment;
import com.sellerex.id.ui.QrCodeDialogFragment;
import com.sellerex.id.ui.ingame.confirm.ConfirmDialog;
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog;
import com.sellerex.id.ui.ingame.notification.DonationReceivedDialog;
import com.sellerex.id.ui.ingamechat.ChatFragment;
import com.sellerex.id.ui.ingamechat.EmbeddedIngameChatDialog;
import com.sellerex.id.ui.profile.ProfileFragment;
import com.sellerex.id.ui.publicprofile.ProfileActionsDropDownFragment;
import com.sellerex.id.ui.publicprofile.PublicProfileFragment;
import com.sellerex.id.util.NormalizedError;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a logged-in player does with other players from the game: chat, public profiles, muting invites, received donations.
 * After the login, frames run only as the clock moves, as loaders and glows animate for as long as they are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    @Rule
    public final GameRun run = new GameRun();
    /**
     * ann holds Ann's player id from the login; bob holds Bob's token, which is used to post as
     * him.
     */
    private String ann, bob;

    @Before
    public void start() throws Exception {
        run.preload();
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        ann = run.logIn("ann@test.example").getSupercellId();
        bob = run.token("bob@test.example");
        // Set after the login, so only the test's own steps run with paused frames.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() throws Exception {
        // Calls mute with null on the shared notification queue after every test, because the same
        // SDK object serves the tests that follow the mute test.
        com.sellerex.id.SupercellId.INSTANCE.getSharedServices$main().getNotificationQueue().mute(null); // the SDK outlives this test
    }

    private static void send(View chat, String text) {
        ((EditText) chat.findViewById(R.id.editMessageView)).setText(text);
        assertTrue(chat.findViewById(R.id.sendMessageButton).performClick());
        // Idles the main looper so the send click's work finishes before the next text is typed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window's popup of that type (the window shows one at a time), once it has its view. */
    private <T extends Fragment> T popup(Class<T> type) throws InterruptedException {
        // Error dialogs are tagged errorDialog and every other popup popupDialog, so one tag
        // lookup finds the popup that is showing.
        String tag = type == ErrorDialogFragment.class ? "errorDialog" : "popupDialog";
        // The wait also needs the fragment's view, since requireView throws until the view exists.
        await(type.getSimpleName(), () -> type.isInstance(run.main.getSupportFragmentManager().findFragmentByTag(tag))
                && run.main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return type.cast(run.main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** The view with that id in a dialog that shows over the game, once laid out; or null. */
    private static View shown(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing are searched.
            View view = d.isShowing() ? d.findViewById(id) : null;
            // The first laid-out match is returned; a match not yet laid out is skipped, so a card
            // still being built gives null.
            if (view != null && view.isLaidOut()) return view;
        }
        return null;
    }

    /** An animation still running keeps asking the main looper for frames: the window hangs in it. */
    private static void awaitNoAnimation() throws InterruptedException {
        // Counts the animators running on this thread; zero means nothing keeps requesting frames
        // while frames are paused.
        await("no animation left running", () -> ValueAnimator.getCurrentAnimationsCount() == 0);
    }

    @Test
    public void chatWindowAndEmbeddedChatSendAndShowMessages() throws Exception {
        // Bob's message is posted before the chat opens, so it can only reach the chat through the
        // feed's load.
        post("social/v3/chat/feed.send", "feedId=clan-1&message=Hi+Ann", bob);
        run.bridge.openChat("clan-1");
        run.window();
        assertTrue(run.body() instanceof ChatFragment);
        View chat = run.body().requireView();
        send(chat, "Hello Bob");
        // A message of only spaces; the final count of four shows it never reached the server.
        send(chat, "   ");
        send(chat, "See you");
        await("Bob's message and Ann's last", () -> findText(chat, "Hi Ann") != null && findText(chat, "See you") != null);
        run.main.finish();
        // The window is finished and closed, so the embedded chat runs with no SDK window open.
        run.close();

        // Shows the same feed's chat in a dialog over the app.
        com.sellerex.id.SupercellId.INSTANCE.embedChat(run.app, "clan-1", 0, 0, 400, 600);
        Dialog embedded = ShadowDialog.getLatestDialog();
        assertTrue(embedded instanceof EmbeddedIngameChatDialog && embedded.isShowing());
        awaitShows(embedded.getWindow().getDecorView(), R.id.sendMessageButton, "account_messages_chat_send_btn");
        awaitShows(embedded.getWindow().getDecorView(), R.id.editMessageView, "account_messages_chat_hint");
        // An empty message, like the blank one, must not be sent.
        send(embedded.getWindow().getDecorView(), "");
        send(embedded.getWindow().getDecorView(), "Bye");
        // Hello Bob was sent from the window, so seeing it here shows the embedded chat reads the
        // same feed.
        await("the messages over the game", () -> findText(embedded.getWindow().getDecorView(), "Hello Bob") != null
                && findText(embedded.getWindow().getDecorView(), "Bye") != null);
        embedded.dismiss();
        JSONArray messages = post("social/v3/chat/feed.messages", "feedId=clan-1", bob).getJSONArray("messages");
        // Four messages are Hi Ann, Hello Bob, See you and Bye; the blank and empty sends add
        // none.
        assertEquals(4, messages.length());
        // Index 3 is the last of the four, the message sent from the embedded chat.
        assertEquals("Bye", messages.getJSONObject(3).getString("message"));
    }

    @Test
    public void unknownPlayersProfileEndsInTheErrorThenGoesBack() throws Exception {
        // The server knows no player with this id, so opening the profile ends in an error.
        run.bridge.openPublicProfile("ZZZZ-ZZZZ-ZZZZ", "");
        run.window();
        ErrorDialogFragment error = popup(ErrorDialogFragment.class);
        // The dialog's parcelled error carries the key not_found.
        assertEquals("not_found", ((NormalizedError) error.requireArguments().getParcelable("error")).getIngameKey());
        error.requireView().findViewById(R.id.errorOkButton).performClick();
        // Pressing OK on the error returns to the player's own profile.
        await("the player's own profile again", () -> run.body() instanceof ProfileFragment);
        // Waits out the transition's animations, since with paused frames a running one keeps the
        // window waiting.
        awaitNoAnimation();
    }

    @Test
    public void publicProfileDropDownReportsSharesAndShowsQr() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 8 by 8 JPEG, Base64-encoded and then URL-encoded so it fits in a form body.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String photo = URLEncoder.encode(Base64.getEncoder().encodeToString(jpeg.toByteArray()), StandardCharsets.UTF_8);
        String imageId = post("social/v3/profile-image.upload", "image=" + photo, bob).getString("imageId");
        post("social/v3/profile-image.status", "imageId=" + imageId, bob);
        // The image's URL is the content expected in the image report.
        String imageUrl = post("social/v3/profile-image.status", "imageId=" + imageId, bob).getString("url");
        post("social/v3/profile-image.complete", "imageId=" + imageId + "&accept=true", bob);
        JSONObject profile = post("social/v3/profile.get", "", bob);
        String bobScid = profile.getString("scid"), link = profile.getString("universalLink");

        run.bridge.openPublicProfile(bobScid, "");
        run.window();
        await("Bob's profile", () -> run.body() instanceof PublicProfileFragment && findText(run.body().requireView(), "Bob") != null);
        View name = run.body().requireView().findViewById(R.id.profile_name);
        // Each pass opens the drop-down from the name, picks one report and confirms it; the name
        // report comes first.
        for (int action : new int[] {R.id.button_report_name, R.id.button_report_image}) {
            assertTrue(name.performClick());
            popup(ProfileActionsDropDownFragment.class).requireView().findViewById(action).performClick();
            popup(ConfirmDialogFragment.class).requireView().findViewById(R.id.okButton).performClick();
        }
        await("both reports at the server", () -> run.server.reports().size() == 2);
        // The server keeps reports in order as "reporter reports target: content", with the name
        // for the first and the image URL for the second.
        assertEquals(List.of(ann + " reports " + bobScid + ": Bob", ann + " reports " + bobScid + ": " + imageUrl), run.server.reports());

        assertTrue(name.performClick());
        popup(ProfileActionsDropDownFragment.class).requireView().findViewById(R.id.button_share_link).performClick();
        Intent chooser = shadowOf(run.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button starts a chooser whose wrapped intent carries the profile's universal
        // link as its text.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The drop-down must be gone before the name is clicked again, or the lookup by
        // popupDialog tag could return the old one.
        await("the drop-down closed", () -> run.main.getSupportFragmentManager().findFragmentByTag("popupDialog") == null);
        assertTrue(name.performClick());
        popup(ProfileActionsDropDownFragment.class).requireView().findViewById(R.id.button_show_qr_code).performClick();
        QrCodeDialogFragment qr = popup(QrCodeDialogFragment.class);
        // The wait needs a BitmapDrawable, not just any drawable, before the QR picture counts as
        // set.
        await("the QR code's picture", () -> ((ImageView) qr.requireView().findViewById(R.id.qr_code_view)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void mutedInvitesStopShowing() throws Exception {
        run.bridge.setNotificationsAllowed(true);
        run.bridge.setOnline(true);
        com.sellerex.id.SupercellId.INSTANCE.showMuteInvites(run.app);
        Dialog mute = ShadowDialog.getLatestDialog();
        assertTrue(mute instanceof MuteInvitesDialog && mute.isShowing());
        tap(mute.findViewById(R.id.closeButton));
        await("the mute dialog closed", () -> !mute.isShowing());

        post("social/v3/friends.sendInviteToPlay", "scids=" + json(ann) + "&inviteType=battle&invitePayload=1", bob);
        // The card must have finished coming in, with its parent fully opaque and not offset
        // vertically, so the tap lands on the card where it stays.
        await("the invite card in place", () -> shown(R.id.snoozeButton) != null && ((View) shown(R.id.snoozeButton).getParent()).getAlpha() == 1f
                && ((View) shown(R.id.snoozeButton).getParent()).getTranslationY() == 0f);
        tap(shown(R.id.snoozeButton));
        await("the mute dialog from the card", () -> ShadowDialog.getLatestDialog() instanceof MuteInvitesDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog fromCard = ShadowDialog.getLatestDialog();
        // Taken before the mute is picked, so the saved end can be no earlier than now plus one
        // hour.
        long now = System.currentTimeMillis();
        tap(((ViewGroup) fromCard.findViewById(R.id.rowsContainer)).getChildAt(0).findViewById(R.id.selectButton)); // 1 hour
        await("the mute dialog and the card gone", () -> !fromCard.isShowing() && shown(R.id.snoozeButton) == null);
        await("the mute saved", () -> run.app.getSharedPreferences("NotificationQueue", 0).contains("unmuteData"));
        // The end of the mute is stored in milliseconds under unmuteData.
        long ends = run.app.getSharedPreferences("NotificationQueue", 0).getLong("unmuteData", 0);
        // The end must lie between now + 3,600,000 and the current time + 3,600,000. For example,
        // now at 1,000 needs an end of at least 3,601,000.
        assertTrue(ends >= now + 3_600_000 && ends <= System.currentTimeMillis() + 3_600_000);

        // Another invite, then a friend request, which is never muted: the request shows, the invite does not.
        post("social/v3/friends.sendInviteToPlay", "scids=" + json(ann) + "&inviteType=battle&invitePayload=2", bob);
        // The friend request comes from a third player, Carl.
        post("social/v3/friends.createRequest", "scids=" + json(ann), run.token("carl@test.example"));
        await("the friend request card", () -> shown(R.id.acceptButton) != null);
        // Checked only once the request card shows, so the invite posted before it has had time to
        // appear.
        assertNull(shown(R.id.snoozeButton));
    }

    private DonationReceivedDialog donationFromBob() throws Exception {
        // The dialog shown before the donation is kept, so the wait can tell the new dialog from
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        post("inventory/v2/items.donate", "scid=" + ann + "&itemType=SEASON_PASS&application=squad", bob);
        await("the donation received dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof DonationReceivedDialog && ShadowDialog.getLatestDialog().isShowing());
        return (DonationReceivedDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void donationsOverTheWebsocketAreRejectedAndAcceptedFromTheDialog() throws Exception {
        // Bob buys two passes; itemStatuses lists his two items, and the donations below change
        // them.
        run.server.purchase("bob@test.example", "pass-1", "Squad Pass", "squad");
        run.server.purchase("bob@test.example", "pass-2", "Squad Pass", "squad");
        run.bridge.setNotificationsAllowed(true);
        run.bridge.setOnline(true);

        DonationReceivedDialog first = donationFromBob();
        tap(first.findViewById(R.id.rejectButton));
        await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.okButton));
        // After the rejection both of Bob's items are AVAILABLE again.
        await("the rejection at the server", () -> itemStatuses(bob).equals("AVAILABLE AVAILABLE"));
        await("the dialog closed", () -> !first.isShowing());
        // Waits out the closing animation before the second donation, so that donation's dialog is
        // the one the wait finds.
        awaitNoAnimation();

        DonationReceivedDialog second = donationFromBob();
        tap(second.findViewById(R.id.acceptButton));
        // Accepting the donation marks only the first item RECEIVE_COMPLETE; the second stays
        // AVAILABLE.
        await("the acceptance at the server", () -> itemStatuses(bob).equals("RECEIVE_COMPLETE AVAILABLE"));
        await("the dialog closed", () -> !second.isShowing());
    }
}
