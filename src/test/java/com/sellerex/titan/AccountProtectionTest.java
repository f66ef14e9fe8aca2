/*
 * Runs the account-protection flow end to end under Robolectric. A player who has a friend logs
 * in, opens the profile window, goes to the settings and starts the protection flow. The shared
 * GameRun rule supplies the stub server, the main activity and the flow helpers. The waits come in
 * a fixed order, because each screen exists only once the one before it has settled. After the
 * flow helper runs, the test checks both the page the player sees last and the profile the server
 * returns.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.sellerex.id.R;
import com.sellerex.id.ui.enableaccountprotection.EnableAccountProtectionCompletePageFragment;
import com.sellerex.id.ui.enableaccountprotection.EnableAccountProtectionFlowFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A player enables account protection from the settings: e-mail PIN, recovery codes, phone and its PIN, confirm, complete. */
@RunWith(RobolectricTestRunner.class)
public class AccountProtectionTest {
    /**
     * JUnit 4 requires a rule field to be public, so GameRun can set up and tear down the run
     * around each test.
     */
    @Rule
    public final GameRun run = new GameRun();

    @Test
    public void enableFromIntroToComplete() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "bob@test.example", "Bob");
        run.logIn("ann@test.example");
        run.open("");
        // The settings button is awaited before the tap because the profile fragment builds it
        // after the window opens.
        await("the profile", () -> run.main.findViewById(R.id.profile_settings_button) != null);
        GameRun.tap(run.main.findViewById(R.id.profile_settings_button));
        // isShown is true only when the view and all its ancestors are visible, so the button is
        // on screen and not merely inflated.
        await("the settings", () -> run.main.findViewById(R.id.account_recovery_button) != null
                && run.main.findViewById(R.id.account_recovery_button).isShown());
        GameRun.tap(run.main.findViewById(R.id.account_recovery_button)); // a touch waits for the settings to have come in
        // FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and the
        // position. Finding position 0 therefore means the pager has created its first page, the
        // intro.
        await("the intro", () -> run.body() instanceof EnableAccountProtectionFlowFragment && run.body().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.flowPager + ":0") != null);

        run.protectAccount("ann@test.example", "2015550123");
        // The same tag is built from getCurrentItem, so the assertion checks the page the pager
        // shows, not any page it has already created.
        assertTrue(run.body().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.flowPager + ":"
                + ((ViewPager) run.main.findViewById(R.id.flowPager)).getCurrentItem()) instanceof EnableAccountProtectionCompletePageFragment);
        assertEquals("Done", ((TextView) run.page().findViewById(R.id.positive_button)).getText().toString());
        // This checks that the server holds the protection, not only the UI, by reading
        // accountProtection from profile.get.
        assertTrue(post("social/v3/profile.get", "", run.token("ann@test.example")).has("accountProtection"));
    }
}
