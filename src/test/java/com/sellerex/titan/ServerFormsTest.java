package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.post;

import com.sellerex.id.IdAccount;
import com.sellerex.id.ui.MaintenanceModeFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK against the backend stand-in where it reads what the server answers: game account tokens, the manifest's conf. */
@RunWith(RobolectricTestRunner.class)
public class ServerFormsTest {
    @Rule
    public final GameRun run = new GameRun();

    @After
    public void stop() throws Exception {
        System.clearProperty("stubserver.maintenance");
    }

    @Test
    public void friendRequestByGameAccountReachesThatPlayer() throws Exception {
        run.preload();
        IdAccount ann = run.logIn("ann@test.example");
        run.bridge.setOnline(true);

        // Bob's client logs in to the same game, whose server gave him the unsigned game account token of player-5.
        String bob = run.token("bob@test.example");
        GameRun.playsSquad(bob, "player-5");

        run.bridge.createFriendRequest("", "player-5");
        await("Ann's request on Bob's friends list", () -> {
            try {
                JSONArray friends = post("social/v3/friends.list", "", bob).getJSONArray("friends");
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject f = friends.getJSONObject(i);
                    if (ann.getSupercellId().equals(f.optString("scid"))
                            && "REQUEST_RECEIVED".equals(f.getJSONObject("relationship").getString("status"))) return true;
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void maintenanceSettingOpensTheWindowOnTheMaintenanceScreen() throws Exception {
        System.setProperty("stubserver.maintenance", "true");
        run.server.stop();
        run.server.start(443);
        run.preload();
        run.open("login");
        await("the maintenance screen", () -> run.body() instanceof MaintenanceModeFragment);

        // Maintenance over: the next manifest lets the window go back to its pages (and the SDK leaves no maintenance behind).
        System.clearProperty("stubserver.maintenance");
        run.server.stop();
        run.server.start(443);
        run.preload();
        await("the window's own pages", () -> run.body() != null && !(run.body() instanceof MaintenanceModeFragment));
    }
}
