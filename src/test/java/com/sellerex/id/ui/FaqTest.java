/*
 * Walks a logged-in player from the profile through settings to the FAQ and opens its first entry,
 * with GameRun driving the activity and the test server. Headings and the description are looked
 * up by their string keys in local assets, so the test checks what is displayed without
 * hard-coding text. Each step awaits the fragment or view it needs before acting on it.
 */
package com.sellerex.id.ui;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import com.sellerex.id.R;
import com.sellerex.id.ui.faq.FaqFragment;
import com.sellerex.id.ui.profile.ProfileFragment;
import com.sellerex.id.ui.settings.SettingsFragment;
import com.sellerex.id.view.ExpandableFrameLayout;
import com.sellerex.titan.GameRun;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FAQ as a logged-in player reaches it from the profile's settings, with its entries from the strings the server serves. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    /**
     * A JUnit rule, so each test gets its own GameRun.
     */
    @Rule
    public final GameRun run = new GameRun();

    /** A player's tap on the view (GameRun.tap), once its page has scrolled it into view. */
    private static void tap(View view) throws InterruptedException {
        // Asks the page to scroll the whole view into view; true makes the scroll immediate
        // instead of animated, so the idle below settles it.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Runs the posted scroll and layout before the tap, so the tap lands where the view now
        // is.
        shadowOf(Looper.getMainLooper()).idle();
        GameRun.tap(view);
    }

    /** Some of the view lies on the window, not cut away by its page. */
    private static boolean onScreen(View view) {
        // getGlobalVisibleRect is false when the view is clipped away entirely, for example when
        // it is scrolled out of its page.
        return view != null && view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void settingsFaqListsItsEntries() throws Exception {
        run.preload();
        // Sets the profile through the server API with the player's token, so the profile screen
        // has a name and avatar to show.
        post("social/v3/profile.set", "name=Ann&avatarImage=archer", run.token("ann@test.example")); // a profile from another game
        run.logIn("ann@test.example");
        MainActivity main = run.open("");
        await("the profile", () -> run.body() instanceof ProfileFragment);
        // performClick returns true only when a click listener ran.
        assertTrue(main.findViewById(R.id.profile_settings_button).performClick());
        // The fragment alone isn't enough; the FAQ button must exist before it can be tapped.
        await("the settings", () -> run.body() instanceof SettingsFragment && main.findViewById(R.id.infoButtonFaq) != null);
        tap(main.findViewById(R.id.infoButtonFaq));
        await("the FAQ", () -> run.body() instanceof FaqFragment);
        View faq = run.body().requireView();
        for (int i = 1; i <= 3; i++) {
            String heading = com.sellerex.id.SupercellId.INSTANCE.getSharedServices$main().getLocalAssets().instantString("faq_topics_v2_item_heading_" + i);
            // Each of the first three headings must show on screen without any scrolling.
            await(heading, () -> onScreen(findText(faq, heading)));
        }
        assertNotNull(findText(faq, "FAQ"));

        // The heading's grandparent is the entry's container, which holds both titleRow and
        // descriptionContainer.
        View entry = (View) findText(faq, com.sellerex.id.SupercellId.INSTANCE.getSharedServices$main().getLocalAssets()
                .instantString("faq_topics_v2_item_heading_1")).getParent().getParent();
        tap(entry.findViewById(R.id.titleRow));
        ExpandableFrameLayout description = entry.findViewById(R.id.descriptionContainer);
        // Expansion can take time, so this waits both for isExpanded and for the text to be on
        // screen before reading it.
        await("the entry open", () -> description.isExpanded() && onScreen(description.findViewById(R.id.descriptionTextView)));
        awaitShows(description, R.id.descriptionTextView, "faq_topics_v2_item_description_1");
    }
}
