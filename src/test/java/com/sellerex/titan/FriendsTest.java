package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.json;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import com.google.android.material.tabs.TabLayout;
import com.sellerex.id.R;
import com.sellerex.id.ui.MainActivity;
import com.sellerex.id.ui.messages.MessagesFragment;
import com.sellerex.id.ui.publicprofile.PublicProfileFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends as the player makes and unmakes them: requests sent from the game, answered, cancelled, friends removed, in-game friends added. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Rule
    public final GameRun run = new GameRun();

    @After
    public void stop() throws Exception {
        GameRun.setting("LIBG_INGAME_FRIENDS", "");
    }

    /** How the player of token sees the player of scid on the server: FRIEND, REQUEST_SENT, REQUEST_RECEIVED or STRANGER. */
    private static String status(String token, String scid) {
        try {
            JSONArray friends = post("social/v3/friends.list", "", token).getJSONArray("friends");
            for (int i = 0; i < friends.length(); i++) {
                JSONObject f = friends.getJSONObject(i);
                if (scid.equals(f.optString("scid"))) return f.getJSONObject("relationship").getString("status");
            }
            return "STRANGER";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view with the text, as the player finds it on the screen. */
    private View shown(String text) throws InterruptedException {
        await(text + " on the screen", () -> findText(run.main.getWindow().getDecorView(), text) != null);
        return findText(run.main.getWindow().getDecorView(), text);
    }

    /** The game closes its window, which then ends as Android ends a finished activity. */
    private void closeWindow() throws InterruptedException {
        MainActivity window = run.main;
        run.bridge.closeWindow();
        await("the window to finish", window::isFinishing);
        run.close();
    }

    /** The status button of the public profile the window shows now, then its confirm popup. */
    private void profileStatusButton(String name) throws InterruptedException {
        await(name + "'s public profile", () -> run.body() instanceof PublicProfileFragment
                && findText(run.main.getWindow().getDecorView(), name) != null);
        assertTrue(run.main.findViewById(R.id.profile_status_button).performClick());
        assertTrue(run.popup(R.id.okButton).findViewById(R.id.okButton).performClick());
    }

    /** The list row (messageContainer, friendContainer) that shows this view. */
    private static View row(View shown, int container) {
        while (shown.getId() != container) shown = (View) shown.getParent();
        return shown;
    }

    /** The messages page's row that shows the name. */
    private View messagesRow(String name) throws InterruptedException {
        await(name + " in the messages", () -> run.body() instanceof MessagesFragment && findText(run.body().requireView(), name) != null);
        return row(findText(run.body().requireView(), name), R.id.messageContainer);
    }

    private static String scid(String token) throws Exception {
        return post("social/v3/profile.get", "", token).getString("scid");
    }

    @Test
    public void requestsSentAnsweredCancelledAndAFriendRemoved() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "cy@test.example", "Cy"); // a name and an avatar: no onboarding
        run.preload();
        String ann = run.logIn("ann@test.example").getSupercellId();
        String bob = run.token("bob@test.example"), cy = run.token("cy@test.example");
        String dan = run.token("dan@test.example"), eve = run.token("eve@test.example");
        post("social/v3/profile.set", "name=Bob", bob);
        for (String[] p : new String[][] {{dan, "Dan"}, {eve, "Eve"}}) {
            post("social/v3/profile.set", "name=" + p[1], p[0]);
            post("social/v3/friends.createRequest", "scids=" + json(ann), p[0]);
        }

        // The game asks for Bob by his scid.
        run.bridge.createFriendRequest(scid(bob), "");
        await("Ann's request at Bob's", () -> "REQUEST_RECEIVED".equals(status(bob, ann)));

        // The friend-requests window, closed and opened again, still answers: Dan accepted, Eve rejected.
        run.open("friend-requests");
        shown("Dan");
        closeWindow();
        run.open("friend-requests");
        GameRun.tap(row(shown("Dan"), R.id.messageContainer).findViewById(R.id.confirmButton));
        GameRun.tap(row(shown("Eve"), R.id.messageContainer).findViewById(R.id.declineButton));
        await("Dan a friend, Eve a stranger", () -> "FRIEND".equals(status(dan, ann)) && "STRANGER".equals(status(eve, ann)));

        // The request sent to Bob, cancelled from his profile, opened from its row.
        assertTrue(((View) shown("Bob").getParent()).performClick());
        profileStatusButton("Bob");
        await("the request to Bob gone", () -> "STRANGER".equals(status(bob, ann)));
        closeWindow();

        // Cy removed from his public profile, which the game opens.
        run.bridge.openPublicProfile(scid(cy), "");
        run.window();
        profileStatusButton("Cy");
        await("Cy no friend anymore", () -> "STRANGER".equals(status(cy, ann)));
    }

    @Test
    public void aStrangerAddedFromAFriendsFriendList() throws Exception {
        addAbeFromBobsFriendList(false);
    }

    @Test
    public void aStrangerAddedFromAFriendsFriendListInLandscape() throws Exception {
        addAbeFromBobsFriendList(true);
    }

    /**
     * Ann opens her friend Bob's profile, through the bridge or, with the game turned sideways, by his row in her friend list; then
     * his Friends tab, and Add friend on Abe's row, which the server then holds as Ann's request.
     */
    private void addAbeFromBobsFriendList(boolean sideways) throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.server.befriend("bob@test.example", "Bob", "abe@test.example", "Abe"); // a stranger to Ann, listed first
        run.preload();
        String ann = run.logIn("ann@test.example").getSupercellId();
        String abe = run.token("abe@test.example"), bob = run.token("bob@test.example");
        GameRun.playsSquad(bob, "player-5");

        if (sideways) {
            RuntimeEnvironment.setQualifiers("+land");
            run.open("");
            GameRun.tap(shown("Bob"));
        } else {
            run.bridge.openPublicProfile(scid(bob), "");
            run.window();
        }
        await("Bob's friends tab", () -> run.body() instanceof PublicProfileFragment && ((TabLayout) run.main.findViewById(R.id.tabs)).getTabCount() == 2);
        GameRun.tap(((TabLayout) run.main.findViewById(R.id.tabs)).getTabAt(1).view);
        GameRun.atRest(run.main.findViewById(R.id.tab_pager));
        GameRun.tap(row(shown("Abe"), R.id.friendContainer).findViewById(R.id.addButton));
        await("Ann's request at Abe's", () -> "REQUEST_RECEIVED".equals(status(abe, ann)));

        // Abe's profile, opened from his row (redrawn for the request), where Ann takes her request back, which Bob's page under it
        // hears too; then back by touch to Bob's, with his games.
        GameRun.tap(row(shown("Abe"), R.id.friendContainer));
        await("Abe's profile", () -> run.body().getView() != null && findText(run.body().requireView().findViewById(R.id.profile_name), "Abe") != null);
        GameRun.tap(run.body().requireView().findViewById(R.id.profile_status_button));
        GameRun.tap(run.popup(R.id.okButton).findViewById(R.id.okButton));
        await("the request to Abe gone", () -> "STRANGER".equals(status(abe, ann)));
        GameRun.tap(run.main.findViewById(R.id.navigation_back_button));
        await("Bob's profile alone in the body", () -> run.main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.body).count() == 1
                && findText(run.body().requireView().findViewById(R.id.profile_name), "Bob") != null);
        GameRun.tap(((TabLayout) run.main.findViewById(R.id.tabs)).getTabAt(0).view);
        GameRun.atRest(run.main.findViewById(R.id.tab_pager));
        shown("Squad");
    }

    @Test
    public void addAllSendsRequestsToTheGamesFriends() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "cy@test.example", "Cy");
        String bob = run.token("bob@test.example"), dan = run.token("dan@test.example");
        GameRun.setting("LIBG_INGAME_FRIENDS", "bob-game," + scid(bob) + ",bobby,Bob Real,,0;dan-game," + scid(dan) + ",danny,Dan Real,,0");
        run.preload();
        String ann = run.logIn("ann@test.example").getSupercellId();

        run.open("");
        await("the profile's add friends", () -> run.main.findViewById(R.id.addFriendsButton) != null);
        assertTrue(run.main.findViewById(R.id.addFriendsButton).performClick());
        await("the in-game friends entry", () -> run.main.findViewById(R.id.invite_ingame_friends) != null
                && run.main.findViewById(R.id.invite_ingame_friends).isShown());
        assertTrue(run.main.findViewById(R.id.invite_ingame_friends).performClick());
        shown("danny");
        // Bob, asked from his profile, leaves the list under it.
        GameRun.tap(row(shown("bobby"), R.id.friendContainer));
        await("Bob's profile", () -> run.body() instanceof PublicProfileFragment && run.body().getView() != null
                && run.body().requireView().findViewById(R.id.profile_status_button).isShown());
        GameRun.tap(run.body().requireView().findViewById(R.id.profile_status_button));
        await("Ann's request at Bob's", () -> "REQUEST_RECEIVED".equals(status(bob, ann)));
        for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle(); // the answer reaches the app
        run.main.onBackPressed();
        await("the list without Bob", () -> findText(run.main.getWindow().getDecorView(), "danny") != null
                && findText(run.main.getWindow().getDecorView(), "bobby") == null);
        await("add all", () -> run.main.findViewById(R.id.addAllFriendsButton) != null && run.main.findViewById(R.id.addAllFriendsButton).isShown());
        GameRun.tap(run.main.findViewById(R.id.addAllFriendsButton));
        GameRun.tap(run.popup(R.id.okButton).findViewById(R.id.okButton));
        await("Ann's requests at Bob's and Dan's", () -> "REQUEST_RECEIVED".equals(status(bob, ann)) && "REQUEST_RECEIVED".equals(status(dan, ann)));
    }

    @Test
    public void aFriendRequestAndAReceivedPassAcceptedInMessages() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.server.purchase("bob@test.example", "pass-1", "Squad Pass", "squad");
        run.preload();
        String ann = run.logIn("ann@test.example").getSupercellId();
        String bob = run.token("bob@test.example"), dan = run.token("dan@test.example");
        post("social/v3/profile.set", "name=Dan", dan);
        post("social/v3/friends.createRequest", "scids=" + json(ann), dan);
        post("inventory/v2/items.donate", "scid=" + ann + "&itemType=SEASON_PASS&application=squad", bob);

        // The add-friends window's friend-requests row, with its count, lists Dan.
        run.open("add-friends");
        await("the friend requests count", () -> run.main.findViewById(R.id.friend_requests_notification) != null
                && run.main.findViewById(R.id.friend_requests_notification).isShown());
        View requests = run.main.findViewById(R.id.friend_requests);
        requests.requestRectangleOnScreen(new Rect(0, 0, requests.getWidth(), requests.getHeight()), true); // scrolled to
        GameRun.tap(requests);
        shown("Dan");
        closeWindow();

        // The profile window's messages: Dan's request and Bob's pass, each accepted by its Accept.
        run.open("");
        await("the profile's messages button", () -> run.main.findViewById(R.id.profile_messages_button) != null
                && run.main.findViewById(R.id.profile_messages_button).isShown());
        GameRun.tap(run.main.findViewById(R.id.profile_messages_button));
        GameRun.tap(messagesRow("Dan").findViewById(R.id.confirmButton));
        await("Dan a friend", () -> "FRIEND".equals(status(dan, ann)));
        GameRun.tap(messagesRow("Bob").findViewById(R.id.confirmButton));
        await("Bob's pass received", () -> "RECEIVE_COMPLETE".equals(GameRun.itemStatuses(bob)));
    }
}
