package com.sellerex.id.ui;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sellerex.id.R;
import com.sellerex.id.ui.faq.FaqFragment;
import com.sellerex.id.ui.profile.ProfileFragment;
import com.sellerex.id.ui.settings.SettingsFragment;
import com.sellerex.titan.GameRun;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FAQ as a logged-in player reaches it from the profile's settings, with its entries from the strings the server serves. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    @Rule
    public final GameRun run = new GameRun();

    @Test
    public void settingsFaqListsItsEntries() throws Exception {
        run.preload();
        post("social/v3/profile.set", "name=Ann&avatarImage=archer", run.token("ann@test.example")); // a profile from another game
        run.logIn("ann@test.example");
        MainActivity main = run.open("");
        await("the profile", () -> run.body() instanceof ProfileFragment);
        assertTrue(main.findViewById(R.id.profile_settings_button).performClick());
        await("the settings", () -> run.body() instanceof SettingsFragment && main.findViewById(R.id.infoButtonFaq) != null);
        assertTrue(main.findViewById(R.id.infoButtonFaq).performClick());
        await("the FAQ", () -> run.body() instanceof FaqFragment);
        for (String heading : new String[] {"What is ID?", "How do I keep my account safe?", "Need more help?"}) {
            await(heading, () -> findText(run.body().requireView(), heading) != null);
        }
        assertNotNull(findText(run.body().requireView(), "FAQ"));
    }
}
