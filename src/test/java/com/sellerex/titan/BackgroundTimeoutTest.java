/*
 * Checks that the game's request for a background timeout is refused while the SDK shows nothing
 * outside the game. Once onboarding has sent the player to the photo picker, the request is
 * accepted and answered with a backgroundTimeout call to the game. Unlike the other tests, this
 * one builds GameRun without a rule and starts and stops it by hand, so the delay property can be
 * set before start.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.sellerex.id.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game goes to the background while the player picks a profile photo, and asks the SDK for its background timeout: the game
 * hears of it after the configured delay (the manifest's conf, 1.5 s here).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTimeoutTest {
    /**
     * This is not a rule: it is started inside the test after the property is set, and stopped in
     * stop.
     */
    private final GameRun run = new GameRun();

    @After
    public void stop() throws Exception {
        // Clearing the property first means it is gone even if run.stop throws.
        System.clearProperty("stubserver.backgroundTimeout");
        run.stop();
    }

    @Test
    public void backgroundTimeoutReachesTheGameAfterTheConfiguredDelayWhileThePlayerPicksAPhoto() throws Exception {
        System.setProperty("stubserver.backgroundTimeout", "1500");
        run.start();
        run.preload();
        run.logIn("ann@test.example");
        // Logged in but with no window open, the request is refused and returns false.
        assertFalse("no timeout while the SDK shows nothing outside the game", run.bridge.requestBackgroundTimeout());

        run.open("");
        await("the onboarding", () -> run.main.findViewById(R.id.flowPager) != null);
        run.next(R.id.intro_continue_button);
        ((EditText) run.page().findViewById(R.id.nickname_edit_text)).setText("Ann");
        run.next(R.id.nickname_continue_button);
        assertTrue(run.page().findViewById(R.id.upload_custom_image_button).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick());
        // The player has left the game once the next started activity is a pick intent.
        await("the photo picker", () -> {
            Intent started = shadowOf(run.main).peekNextStartedActivity();
            return started != null && Intent.ACTION_PICK.equals(started.getAction());
        });

        // The clock is read before the request, so the difference after the answer covers the
        // whole delay. With 1500 set, the answer must come at least 1500 ms later.
        long asked = System.currentTimeMillis();
        assertTrue(run.bridge.requestBackgroundTimeout());
        // No answer has arrived right after the request, which shows the call to the game is
        // delayed rather than immediate.
        assertNull(run.gameSaid("backgroundTimeout"));
        run.awaitGame("backgroundTimeout");
        assertTrue(System.currentTimeMillis() - asked >= 1500);
    }
}
