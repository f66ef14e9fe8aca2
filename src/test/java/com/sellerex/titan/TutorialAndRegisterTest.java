/*
 * Plays through the account screens a new player meets, using GameRun, which preloads the bridge
 * before each test, opens windows, waits for fragments and reads what the game was told. Settings
 * in the game's store choose the path: an empty tutorial-complete value leads into the tutorial,
 * and the young-player flag switches to the young player flows. The helpers open the tutorial,
 * register through the authentication screen with the PIN the server sent, and find the flow
 * pager's current page. Each test ends with the young-player setting cleared.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.ui.FlowFragment;
import com.sellerex.id.ui.authentication.AuthenticationFragment;
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment;
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment;
import com.sellerex.id.ui.register.RegisterDonePageFragment;
import com.sellerex.id.ui.tutorial.TutorialFragment;
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment;
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterDonePageFragment;
import com.sellerex.id.view.PinEntryView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new player from the game's "" window: the tutorial, then register; log in with "remember"; a young player's log in and register. */
@RunWith(RobolectricTestRunner.class)
public class TutorialAndRegisterTest {
    /**
     * As a JUnit rule, GameRun is applied around each test.
     */
    @Rule
    public final GameRun run = new GameRun();

    @Before
    public void start() throws Exception {
        run.preload();
    }

    @After
    public void stop() throws Exception {
        // Clears the young-player flag so the next test starts on the normal flows.
        GameRun.setting("LIBG_YOUNG_PLAYER", "");
    }

    /** The game's "" window for a player without an account: the tutorial while the game's store has it not complete. */
    private void openTutorial() throws InterruptedException {
        GameRun.setting("LIBG_TUTORIAL_COMPLETE", "");
        run.open("");
        await("the tutorial", () -> run.body() instanceof TutorialFragment);
    }

    /** The authentication screen's register link, then the flow: e-mail twice, the PIN from the server, done. */
    private void register(String email) throws Exception {
        run.mark();
        // Waits until the register text is a Spanned, since the link is a ClickableSpan inside it
        // and is not there before.
        await("the authentication screen", () -> run.body() instanceof AuthenticationFragment
                && ((TextView) run.main.findViewById(R.id.register)).getText() instanceof Spanned);
        TextView link = run.main.findViewById(R.id.register);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        run.awaitFlow(FlowFragment.class);
        run.next();
        ((EditText) run.page().findViewById(R.id.emailEditText)).setText(email);
        ((EditText) run.page().findViewById(R.id.confirmEditText)).setText(email);
        // The marketing row is pressed only on pages that have it; the first test later reads the
        // permission back from the server as true.
        if (run.page().findViewById(R.id.acceptMarketingCheckBoxRow) != null) run.press(R.id.acceptMarketingCheckBoxRow);
        run.next();
        ((PinEntryView) run.page().findViewById(R.id.pinEditText)).setPin(run.server.lastPin(email));
        run.next();
        // The game is told to bind the new account, with the e-mail set off by spaces inside the
        // message.
        assertTrue(run.awaitGame("bindAccount scid=").contains(" email=" + email + " "));
        assertEquals(email, run.bridge.getCurrentAccount().getEmail());
    }

    private Object currentPage() {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // fragment at the pager's current item is found by that tag.
        return run.body().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.flowPager + ":"
                + ((ViewPager) run.main.findViewById(R.id.flowPager)).getCurrentItem());
    }

    @Test
    public void tutorialSkippedThenPagedToTheEndThenRegister() throws Exception {
        openTutorial();
        GameRun.tap(run.main.findViewById(R.id.skip_button));
        await("the authentication screen", () -> run.body() instanceof AuthenticationFragment);
        // Skipping ends the tutorial at once, and the game is told to mark it complete.
        run.awaitGame("setTutorialComplete");

        openTutorial();
        ViewPager pager = run.main.findViewById(R.id.pager);
        for (int page = 0; page < 5; page++) { // each page's button, the last one's ends the tutorial
            int index = page;
            String tag = "android:switcher:" + R.id.pager + ":" + page;
            // Waits until the pager is on this page and its fragment is attached before its button
            // is tapped.
            await("tutorial page " + (page + 1), () -> pager.getCurrentItem() == index
                    && run.body().getChildFragmentManager().findFragmentByTag(tag) != null);
            GameRun.atRest(pager);
            GameRun.tap(run.body().getChildFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.button));
        }
        assertTrue(run.bridge.isTutorialComplete());

        register("new@test.example");
        assertTrue(currentPage() instanceof RegisterDonePageFragment);
        // The account's settings, fetched with the new player's token, show that the marketing
        // permission was granted.
        assertTrue(post("ingame/account/settings.get", "", run.token("new@test.example")).getBoolean("email_marketing_permission"));
        run.press(R.id.okButton);
        await("the new player's onboarding", () -> run.body() instanceof OnboardingFlowFragment);
        // Waits until the onboarding fragment is the only one left in the body container.
        await("the onboarding alone in the body", () -> run.main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.body).count() == 1);
        ((EditText) run.page().findViewById(R.id.nickname_edit_text)).setText("Newbie");
        run.next(R.id.nickname_continue_button);
    }

    @Test
    public void rememberedLoginIsListedInTheLoginWindow() throws Exception {
        // The profile name is set on the server before logging in, so the login window has "Ann"
        // to list.
        post("social/v3/profile.set", "name=Ann", run.token("ann@test.example"));
        // The second argument keeps the account remembered, and the game's message ends with
        // remember=1.
        IdAccount ann = run.logIn("ann@test.example", true);
        assertTrue(run.awaitGame("loadAccount scid=" + ann.getSupercellId()).endsWith("remember=1"));
        // The remembered account is first in the bridge's list.
        assertEquals(ann.getSupercellId(), run.bridge.getAccounts()[0].getSupercellId());

        run.open("login");
        assertTrue(run.body() instanceof ProfileSelectorFragment);
        await("Ann's row", () -> findText(run.body().requireView(), "Ann") != null);
    }

    @Test
    public void youngPlayerLogsInAndRegisters() throws Exception {
        GameRun.setting("LIBG_YOUNG_PLAYER", "true");
        // With a non-empty tutorial value, opening "" later goes straight to the authentication
        // screen instead of the tutorial.
        GameRun.setting("LIBG_TUTORIAL_COMPLETE", "1");
        IdAccount kid = run.logIn("kid@test.example");
        assertTrue(run.body() instanceof YoungPlayerLoginFlowFragment);
        assertEquals("kid@test.example", kid.getEmail());
        run.awaitGame("loadAccount scid=" + kid.getSupercellId() + " email=kid@test.example");

        run.bridge.logOut(); // the game logs the player out
        for (IdAccount a : run.bridge.getAccounts()) run.bridge.forgetAccount(a.getSupercellId(), a.getEmail()); // none left listed
        run.open("");
        register("kid2@test.example");
        assertTrue(currentPage() instanceof YoungPlayerRegisterDonePageFragment);
    }
}
